package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

import java.util.List;

/**
 * Gson-filled page of results: count is the server's total, and list holds the current page.
 */
public class ResponseData<Data> implements KeepFiled {
    public int count;
    public List<Data> list;
}
