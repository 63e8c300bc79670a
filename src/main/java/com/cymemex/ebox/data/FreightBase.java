/*
 * Freight quote payload holding the numeric price components, the insurance settings and the
 * weight, along with sender and receiver text; the class only carries these values and computes
 * nothing.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

public class FreightBase implements KeepFiled
{
    public int max_cost;             //保价上限
    public String send;          //寄件人
    public String receiver;      //收件人
    public float first_price;       //首重价格
    public float expand_price;      //续重价格
    public float insured_ratio;      //保价率
    public float postage;           //基础价格
    public float insured;           //保价费
    public float weight;            //重量
    public float cost;
    public float total;             //运费+保费
}
