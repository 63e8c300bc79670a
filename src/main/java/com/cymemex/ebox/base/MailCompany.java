/*
 * Maps courier display names to enum constants that carry an id and a logo drawable, and fills
 * logo and short-name views from them. For a company that does not match, Unkown is used and the
 * views show letters taken from the raw company name.
 */
package com.cymemex.ebox.base;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymemex.ebox.R;

public enum MailCompany {
    ShunFeng("顺丰快递", "shunfeng", R.drawable.company_sf),
    ZhongTong("中通快递", "zhongtong", R.drawable.company_zto),
    YuanTong("圆通快递", "yuantong", R.drawable.company_yt),
    ShengTong("申通快递", "shengtong", R.drawable.company_st),
    BaiShiHuiTong("百世快递", "baishihuitong", R.drawable.company_bs),
    YunDa("韵达快递", "yunda", R.drawable.company_yd),
    Unkown("Unkown", "Unkown", 0);
    public final String name;
    public final int logo;
    public final String id;

    MailCompany(String name, String id, @DrawableRes int logo) {
        this.name = name;
        this.logo = logo;
        this.id = id;
    }

    /**
     * Matches the display name exactly, not the id; any name not listed, including null, yields
     * Unkown.
     */
    public static MailCompany parse(String name) {
        for (MailCompany company : MailCompany.values()) {
            if (company.name.equals(name)) {
                return company;
            }
        }
        return MailCompany.Unkown;
    }

    /**
     * Takes the first two characters of the display name, so it needs a name at least two
     * characters long.
     */
    public String getShortName() {
        return name.substring(0, 2);
    }

    public static void setLogo(MailCompany mailCompany, String mailCompanyName, ImageView imgLogo, TextView textLogo) {
        if (mailCompany != MailCompany.Unkown) {
            imgLogo.setImageResource(mailCompany.logo);
            imgLogo.setVisibility(View.VISIBLE);
            textLogo.setVisibility(View.GONE);
        } else {
            // An empty name leaves whatever text the view already had.
            if (mailCompanyName.length() > 0) {
                textLogo.setText(mailCompanyName.substring(0, 1));
            }
            textLogo.setVisibility(View.VISIBLE);
            imgLogo.setVisibility(View.GONE);
        }
    }

    public static void setShortName(MailCompany mailCompany, String mailCompanyName, TextView view) {
        if (mailCompany != MailCompany.Unkown) {
            view.setText(mailCompany.getShortName());
        } else {
            // Names shorter than two characters show as empty text rather than a partial name.
            if (mailCompanyName.length() >= 2) {
                view.setText(mailCompanyName.substring(0, 2));
            } else {
                view.setText("");
            }
        }
    }
}
