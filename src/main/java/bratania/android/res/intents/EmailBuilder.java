package bratania.android.res.intents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import bratania.android.res.Res;

/**
 * An {@link Intent} builder to send Email, using {@link Intent#ACTION_SEND}.
 * <p>
 * The builder constrains the {@link Intent} as follow:
 * </p>
 * <ul>
 * <li>Intent data type must be <b><tt>message/rfc822</tt></b>.</li>
 * </ul>
 */
public class EmailBuilder extends ActivityBuilder {

    /**
     * Creates new instance of {@link EmailBuilder}.
     *
     * @param context
     *            the context. Cannot be <code>null</code>.
     */
    public EmailBuilder(Context context) {
	// The message/rfc822 type makes only apps that handle email-style messages match ACTION_SEND.
	super(context, new Intent(Intent.ACTION_SEND).setType("message/rfc822"));
    }// EmailBuilder()

    /**
     * This overrides start() so that a device without a matching email app logs the error instead
     * of crashing. The startForResult methods are not covered by this.
     */
    @Override
    public void start() {
	try {
	    super.start();
	} catch (ActivityNotFoundException anfe) {
	    // The exception is swallowed after logging, so the caller gets no signal that nothing was
	    // started.
	    Log.e(Res.TAG, anfe.getMessage(), anfe);
	}// try
    }// start()

    /**
     * Adds recipients to the {@link Intent}. Each time you call this method,
     * given values will replace the old.
     * <p>
     * <b>Note</b>: internally, put a string array extra
     * {@link Intent#EXTRA_EMAIL} to the {@link Intent}.
     * </p>
     *
     * @param values
     *            recipient addresses. If a recipient has a name, please put its
     *            address between <tt>&lt;</tt> and <tt>&gt;</tt>.
     * @return this object.
     * @see #addRecipients(String...)
     */
    public <T extends EmailBuilder> T setRecipients(String... values) {
	// This replaces any earlier recipients. Passing null stores a null array under EXTRA_EMAIL.
	getIntent().putExtra(Intent.EXTRA_EMAIL, values);
	return (T) this;
    }// setRecipients()

    /**
     * @see #setRecipients(String...)
     */
    public <T extends EmailBuilder> T addRecipients(String... values) {
	// Null or empty input leaves the existing recipients unchanged.
	if (values != null && values.length != 0) {
	    // Parse old array
	    String oldArray[] = getIntent().getStringArrayExtra(Intent.EXTRA_EMAIL);
	    if (oldArray != null) {
		// Old recipients come first and new ones follow. For example, [a] plus (b, c) gives [a, b,
		// c], and duplicates are kept.
		String newArray[] = new String[oldArray.length + values.length];
		System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
		System.arraycopy(values, 0, newArray, oldArray.length, values.length);
		values = newArray;
	    }// if
	    // With no earlier array, the given values array itself is stored.
	    return setRecipients(values);
	}// if
	return (T) this;
    }// addRecipients()

    /**
     * Sets the subject.
     * <p>
     * <b>Note</b>: this will put a string extra {@link Intent#EXTRA_SUBJECT} to the
     * {@link Intent}.
     * </p>
     *
     * @param value
     *            the subject.
     */
    public <T extends EmailBuilder> T setSubject(CharSequence value) {
	// Passing null stores a null subject rather than removing the extra.
	getIntent().putExtra(Intent.EXTRA_SUBJECT, value);
	return (T) this;
    }// setSubject()

    /**
     * Sets the content as text. To set HTML, please use {@link #setHtmlContent(CharSequence)}.
     * <p>
     * <b>Note</b>: this will put a string extra {@link Intent#EXTRA_TEXT} to the {@link Intent}.
     * </p>
     *
     * @param value
     * @return this object.
     */
    public <T extends EmailBuilder> T setContent(CharSequence value) {
	// The plain text and the HTML content are separate extras, and both may be set at the same
	// time.
	getIntent().putExtra(Intent.EXTRA_TEXT, value);
	return (T) this;
    }// setContent()

    /**
     * Sets the HTML content.
     * <p>
     * <b>Note</b>: this will put a string extra {@link Intent#EXTRA_HTML_TEXT} to the
     * {@link Intent}.
     * </p>
     *
     * @param value
     * @return this object.
     */
    public <T extends EmailBuilder> T setHtmlContent(CharSequence value) {
	// EXTRA_HTML_TEXT is normally paired with EXTRA_TEXT, so receivers that ignore HTML still have
	// a plain-text body.
	getIntent().putExtra(Intent.EXTRA_HTML_TEXT, value);
	return (T) this;
    }// setHtmlContent()
}// EmailBuilder
