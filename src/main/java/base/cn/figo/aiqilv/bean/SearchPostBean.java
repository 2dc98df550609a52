/*
 * Search filter parameters with paging; the boxed Integer fields stay null while a filter is
 * unset.
 */
package base.cn.figo.aiqilv.bean;

public class SearchPostBean {
    //	gender:性别
    //	constellation:星座
    //	education：文化程度
    //	province:省份
    //	city：城市
    //	len: 数量
    //	start:开始值
    public Integer gender;
    public Integer beginAge;
    public Integer endAge;
    public String constellation;
    public String education;
    public Integer province;
    public Integer city;
    public Integer beginHeight;
    public Integer endHeight;

    /**
     * The defaults request the first page of 20 results: start is the offset and len the count.
     */
    public int len = 20;
    public int start = 0;


}
