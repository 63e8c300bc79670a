package com.garrolia.xintent;

import java.io.Serializable;

/**
 * Base of an object that is kept as a whole among the settings; its fields are serialized.
 */
public abstract class XSetting<T extends XSetting<T>> implements Serializable {
}
