package com.cymemex.eboxlibrary.util;

/**
 * bundle的key封装成一个对象类型，
 * 并可以获得这个key的值
 *
 * @param <Type> key值的类型
 */
public interface DataKey<Type> {
    public Type getKey();
}
