package bratania.android.simpleprovider.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a table column; retained at runtime so the column definition can be read by
 * reflection.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * The type of the column; only INTEGER, REAL and TEXT have a matching default-value property.
     */
    enum Type {
        /**
         * Text type.
         */
        TEXT,
        /**
         * Real (floating-point number) type. This type should be used for
         * float, double type. Long/int should be integer type.
         */
        REAL,
        /**
         * Integer type.
         */
        INTEGER,
        /**
         * Binary type.
         */
        BLOB
    }

    /**
     * Raw type for the column.
     */
    Type type();

    /**
     * Several columns may set this; each flag only describes its own column.
     */
    boolean primaryKey() default false;

    /**
     * Independent of primaryKey here; nothing in this annotation ties the two flags together.
     */
    boolean autoIncrement() default false;

    boolean unique() default false;

    /**
     * Defaults to false, so a column accepts nulls unless this is set.
     */
    boolean notNull() default false;

    /**
     * If you change this property, make sure what data types are correct to
     * produce correct values.
     */
    boolean hasDefaultValue() default false;

    /**
     * This property has no effect if {@link #hasDefaultValue() hasDefaultValue}
     * is {@code false} OR if {@link #type() type} is not
     * {@link Type#INTEGER INTEGER}.<br>
     * <br>
     * The default value must be in range of {@code Long} type.
     */
    long defaultValueAsLong() default 0;

    /**
     * This property has no effect if {@link #hasDefaultValue() hasDefaultValue}
     * is {@code false} OR if {@link #type() type} is not
     * {@link Type#REAL REAL}.<br>
     * <br>
     * The default value must be in range of {@code Double} type.
     */
    double defaultValueAsDouble() default 0;

    /**
     * This property has no effect if {@link #hasDefaultValue() hasDefaultValue}
     * is {@code false} OR if {@link #type() type} is not
     * {@link Type#TEXT TEXT}.
     */
    String defaultValueAsString() default "''";

    /**
     * When false, foreignKeyReferenceTable and foreignKeyReferenceColumn are ignored.
     */
    boolean foreignKey() default false;

    /**
     * This property has no effect if {@link #foreignKey() foreignKey} is
     * {@code false}.
     */
    Class<?> foreignKeyReferenceTable() default void.class;

    /**
     * This property has no effect if {@link #foreignKey() foreignKey} is
     * {@code false}.
     *
     * @see #foreignKeyReferenceTable()
     */
    String foreignKeyReferenceColumn() default "";

    /**
     * If the column has any extra statements.
     */
    String extraStatements() default "";
}
