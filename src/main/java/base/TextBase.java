package base;

/**
 * The base of the text codecs; it declares nothing.
 */
public abstract class TextBase {
}
