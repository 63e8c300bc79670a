package com.cymemex.eboxlibrary.data;

/**
 * 保存的属性声明为该接口
 */
public interface KeepFiled {
}
