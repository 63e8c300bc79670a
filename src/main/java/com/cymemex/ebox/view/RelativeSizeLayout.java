/*
 * An empty class with no fields or methods.
 */
package com.cymemex.ebox.view;

public class RelativeSizeLayout {
}
