/*
 * Options for international shipping: countries, each with an abbreviation, a name and its own
 * mces list, plus the combined all_mces list.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

import java.io.Serializable;
import java.util.List;

public class InternationalExpress implements KeepFiled, Serializable
{
    public List<Country> countries;
    public List<String> all_mces;

    public static class Country implements KeepFiled, Serializable
    {
        public String abbr;
        public String country;
        public List<String> mces;
    }
}
