package bratania.android.fad7.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bratania.android.fad7.R;

/**
 * The {@link LoadingView} is a {@link LinearLayout} that contains
 * some components such as a {@link ProgressBar} and a {@link TextView}
 * that can be used to notify the  user that background operations are
 * running or to inform the user that such operations have finished.
 * <p/>
 * <pre>
 * <bratania.android.fad7.widgets.LoadingView
 *         android:id="@+id/my_loading_view"
 *         android:layout_width="match_parent"
 *         android:layout_height="wrap_content"
 *         app:fad7_f5f48ccd__partnerView="@id/partner_view" />
 * </pre>
 * <p/>
 * <pre>
 * final LoadingView theView = (LoadingView)findViewById(R.id.my_loading_view);
 *
 * //show Progress Bar
 * theView.showProgressBar();
 *
 * //show TextView
 * theView.showTextView(R.string.text_info);
 *
 * //show both Progress Bar and TextView
 * theView.showProgressBarAndTextView(R.string.text_info);
 *
 * //hide this view and show the partner view
 * theView.hide();
 * </pre>
 * <p/>
 * <b>NOTE:</b> Since this is a container, any {@code LayoutParams} from child views
 * will be ignored.
 *
 * @see ProgressBar
 * @see TextView
 */
public class LoadingView extends LinearLayout {

    /**
     * The progress bar.
     *
     * @see #getProgressBar()
     */
    private ProgressBar progressBar;
    /**
     * The info {@link TextView}.
     *
     * @see #getTextView()
     */
    private TextView textInfo;
    /**
     * The partner {@link View} (optional), which can
     * be replaced with this. The {@link View} may not
     * be {@link #setVisibility(int) visible}.
     *
     * @see #getPartnerView()
     */
    private View partnerView;
    /**
     * If the partner {@link View} is not {@code null},
     * use its id from {@link View#findViewById(int)}.
     *
     * @see #getPartnerView()
     */
    private int partnerViewId = View.NO_ID;

    public LoadingView(Context context) {
        super(context);
        init(null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * init runs from every constructor; attrs is null only for code-created views, and then the
     * partner id stays NO_ID.
     */
    private final void init(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    R.styleable.Fad7_f5f48ccd__widget__LoadingView);
            try {
                partnerViewId = ta.getResourceId(R.styleable.Fad7_f5f48ccd__widget__LoadingView_fad7_f5f48ccd__partnerView,
                        View.NO_ID);
            } finally {
                ta.recycle();
            }
        }

        // A default id is given only when none is set, so an id from XML or code is kept.
        if (getId() == View.NO_ID) setId(R.id.fad7_f5f48ccd__widget__loading_view);
        setOrientation(VERTICAL);

        final int padding = getResources().getDimensionPixelSize(R.dimen.fad7_f5f48ccd__padding_large);
        setPadding(padding, padding, padding, padding);

        // The inflated children are attached to this view, so the lookups below search its own
        // subtree and must find both children.
        LayoutInflater.from(getContext()).inflate(R.layout.fad7_f5f48ccd__widget__loading_view, this, true);
        progressBar = findViewById(R.id.fad7_f5f48ccd__widget__loading_view__progress_bar);
        textInfo = findViewById(R.id.fad7_f5f48ccd__widget__loading_view__text__info);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTextView() {
        return textInfo;
    }

    public View getPartnerView() {
        // The partner is resolved lazily from the parent, because the parent and sibling may not
        // exist yet during the constructor. A failed lookup stays null and is retried on the next
        // call.
        if (partnerView == null && partnerViewId != View.NO_ID) {
            ViewParent v = getParent();
            // findViewById on the parent searches the parent and all its descendants, so the
            // partner may sit deeper than a direct sibling.
            if (v instanceof View) partnerView = ((View) v).findViewById(partnerViewId);
        }

        return partnerView;
    }

    protected void setPartnerViewVisibility(int visibility) {
        final View v = getPartnerView();
        if (v != null) v.setVisibility(visibility);
    }

    /**
     * The cached view is cleared so the next getPartnerView looks the new id up again.
     */
    public void setPartnerView(int partnerViewId) {
        this.partnerViewId = partnerViewId;
        this.partnerView = null;
    }

    public void setPartnerView(View partnerView) {
        this.partnerView = partnerView;
        // A partner without an id stores NO_ID, so if it is later cleared it cannot be found again
        // by id.
        this.partnerViewId = partnerView == null ? View.NO_ID : partnerView.getId();
    }

    public void showProgressBar() {
        showProgressBar(true);
    }

    public void showProgressBar(boolean isIndeterminate) {
        textInfo.setVisibility(GONE);
        progressBar.setIndeterminate(isIndeterminate);
        progressBar.setVisibility(VISIBLE);
        // Each show method hides the partner and shows this view, so the two views replace each
        // other in the layout.
        setPartnerViewVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void showProgressBar(int max, int progress) {
        textInfo.setVisibility(GONE);
        progressBar.setIndeterminate(false);
        // The max is set before the progress so the progress is not clamped against the old max.
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressBar.setVisibility(VISIBLE);
        setPartnerViewVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void showTextView(int resId) {
        showTextView(getResources().getText(resId));
    }

    public void showTextView(CharSequence info) {
        textInfo.setText(info);
        showTextView();
    }

    public void showTextView() {
        progressBar.setVisibility(GONE);
        textInfo.setVisibility(VISIBLE);
        setPartnerViewVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void showProgressBarAndTextView(int textInfoResId) {
        showProgressBarAndTextView(getResources().getText(textInfoResId));
    }

    public void showProgressBarAndTextView(CharSequence textInfo) {
        showProgressBarAndTextView(true, textInfo);
    }

    public void showProgressBarAndTextView(boolean isProgressBarIndeterminate,
                                           CharSequence textInfo) {
        progressBar.setIndeterminate(isProgressBarIndeterminate);
        progressBar.setVisibility(VISIBLE);
        this.textInfo.setText(textInfo);
        this.textInfo.setVisibility(VISIBLE);
        setPartnerViewVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void showProgressBarAndTextView(int max, int progress,
                                           int textInfoResId) {
        showProgressBarAndTextView(max, progress, getResources().getText(textInfoResId));
    }

    public void showProgressBarAndTextView(int max, int progress,
                                           CharSequence textInfo) {
        progressBar.setIndeterminate(false);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressBar.setVisibility(VISIBLE);
        this.textInfo.setText(textInfo);
        this.textInfo.setVisibility(VISIBLE);
        setPartnerViewVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        // The reverse of the show methods: when no partner is set or found, this view simply
        // disappears.
        setVisibility(GONE);
        setPartnerViewVisibility(VISIBLE);
    }
}
