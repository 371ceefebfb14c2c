/*
 * Serializable description of one branded product (server id, name, issue count, summary and a
 * show-new flag) plus date, desc and img strings, all set through public fields.
 */
package viva.reader.meta;

import java.io.Serializable;

/**
 * 定制对象
 */
public class BrandInfo implements Serializable {
    private static final long serialVersionUID = 4487997023123806234L;

    /*定制产品服务器返回的真实ID*/
    public String brandId;
    /*定制产品名称*/
    public String caption;
    /*定制产品的期刊个数*/
    public int magCount;
    /*定制产品简介*/
    public String brandDesc;
    /*是否展示新产品标记(New),NEW值为true时,展示标记;为false时,不展示*/
    public boolean isNew;

    /**
     * These three fields are left out of toString.
     */
    public String date;
    public String desc;
    public String img;

    /**
     * Joins the first five fields as name=value pairs, e.g. BrandID=7; caption=A; magCount=3;
     * brandDesc=null; isNew=false. A null string prints as null.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("BrandID=").append(brandId).append("; ");
        sb.append("caption=").append(caption).append("; ");
        sb.append("magCount=").append(magCount).append("; ");
        sb.append("brandDesc=").append(brandDesc).append("; ");
        sb.append("isNew=").append(isNew).append(". ");
        return sb.toString();
    }
}
