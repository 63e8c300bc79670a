// Stand-in for the QQ SDK's error type (com.tencent.tauth), which no registry serves; the stand-in never reports one.
package com.tencent.tauth;

public class UiError {
}
