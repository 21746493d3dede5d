/*
 * Maps one galleries element, a shop image entry by its labels, into five strings: update date,
 * sub code, image URL, title and description. Each field is null when its element is missing, and
 * undeclared elements are skipped because strict is false.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * ギャラリー情報
 */
@Root(name = "galleries", strict = false)
public class Galleries implements Serializable {

    // 更新日時
    @Element(name = "upd_date", required = false)
    private String upd_date;

    public String getUpd_date() {
        return upd_date;
    }

    // ショップ画像サブコード
    @Element(name = "sub_cd", required = false)
    private String sub_cd;

    /**
     * Kept as text, not a number, so a code with leading zeros keeps them.
     */
    public String getSub_cd() {
        return sub_cd;
    }

    // ショップ画像URL
    @Element(name = "img_url", required = false)
    private String img_url;

    public String getImg_url() {
        return img_url;
    }

    // ショップ画像タイトル
    @Element(name = "title", required = false)
    private String title;

    public String getTitle() {
        return title;
    }

    // ショップ画像説明
    @Element(name = "detail", required = false)
    private String detail;

    public String getDetail() {
        return detail;
    }



    /** コンストラクタ */
    public Galleries() {
    }
}
