/*
 * Holds one use_coupon XML element: Simple XML maps the coupon_no, change_no and change_flg
 * children onto three String fields. Because strict is false, unknown child elements are skipped.
 * Because each element has required = false, a missing child leaves its field null. The getters
 * and setters only read and write the fields and neither convert nor check the values.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * クーポン利用のクラス。
 */
@Root(name = "use_coupon", strict = false)
public class UseCoupon implements Serializable {
    //------------------------------------------------------
    // メンバ変数
    //------------------------------------------------------
    /** クーポン番号 */
    @Element(name = "coupon_no", required = false)
    private String coupon_no;
    /** すり替え番号 */
    @Element(name = "change_no", required = false)
    private String change_no;
    /** すり替えフラグ */
    @Element(name = "change_flg", required = false)
    private String change_flg;


    //------------------------------------------------------
    // メンバー関数
    //------------------------------------------------------
    public String getCoupon_no(){
        return this.coupon_no;
    }

    public String getChange_no(){
        return this.change_no;
    }

    public String getChange_flg(){
        return this.change_flg;
    }

    /**
     * Accepts any string, including null; the value is stored unchanged.
     */
    public void setCoupon_no(String coupon_no){
        this.coupon_no = coupon_no;
    }

    public void setChange_no(String change_no){
        this.change_no = change_no;
    }

    public void setChange_flg(String change_flg){
        this.change_flg = change_flg;
    }
}
