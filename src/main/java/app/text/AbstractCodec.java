/*
 * Abstract codec type that adds nothing to TextBase.
 */
package app.text;

import base.TextBase;

public abstract class AbstractCodec extends TextBase {
}
