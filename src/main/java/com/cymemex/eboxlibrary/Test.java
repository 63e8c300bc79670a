/*
 * Prints a float cast to int through %d, so 13.0f prints "13.".
 */
package com.cymemex.eboxlibrary;

public class Test {
    public static void main(String... strings) {

        float d = 13.0f;
        System.out.println(String.format("%d.", (int) d));
    }
}
