/*
 * An abstract named request holding a byte payload, an optional input stream and a length.
 * onResponse sets the public ok flag from the reply bytes, and onException ignores failures.
 */
package com.igexin.push.f.a;

import java.io.InputStream;

public abstract class BaseRequest extends com.igexin.b.a.d.a_2
{
  byte[] data;
  String name;
  InputStream stream;
  long length;
  public boolean ok;

  public BaseRequest(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }

  public byte[] getData()
  {
    return this.data;
  }

  public void setData(byte[] data)
  {
    this.data = data;
  }

  public InputStream getStream()
  {
    return this.stream;
  }

  public long getLength()
  {
    return this.length;
  }

  // A response counts as successful when bytes 5 and 6 read "ok"
  public void onResponse(byte[] response)
  {
    // Reset first, so a null or short reply clears an earlier success; the length check of 7 makes
    // indices 5 and 6 valid.
    this.ok = false;
    if ((response != null) && (response.length >= 7) && ((response[5] == 111) && (response[6] == 107)))
      this.ok = true;
  }

  public void onException(Exception e)
  {
  }
}
