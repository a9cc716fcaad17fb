/* Stand-in for the app platform's text-style type that widgets take (runtime type SkinStyle): a skin and a text style. */
package com.solvavo.api.ui;

public class SkinStyle {
    public ValueList skin;
    public TextStyle textStyle;
}
