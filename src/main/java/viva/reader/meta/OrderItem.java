package viva.reader.meta;

import java.io.Serializable;

/**
 * 订阅对象
 *
 * 此对象可以作为中间对象作为"定制"和"订阅"两个用例过程的流程中转 <br>
 *
 * 实体属性来源于自定义定制对象 subscribeMag,添加以下5个属性 <br>
 * 1. orderDate : 用户订阅的时间 <br>
 * 2. comment : 用户对订阅的评论 <br>
 * 3. level : 用户对订阅的评级 <br>
 * 4. id : Order ID, 进行数据库操作的主键字段 <br>
 * 5. updated : 当前对象最近一次更新的时间,用来控制用户操作的逻辑时序 <br>
 *
 *
 */
public class OrderItem implements Serializable {
    /**
     * Fixed so orders serialized earlier keep deserializing; changing it breaks that stored data.
     */
    private static final long serialVersionUID = 10006L;

    /**
     * Order ID, 进行数据库操作的主键字段
     */
    public String id;
    /**
     * 用户订阅的时间
     */
    public String orderDate;

    /**
     * @see BrandInfo,可以获取产品包ID
     */
    public String brandId;


    /**
     * @see BrandInfo,可以获取产品名称
     */
    public String caption;

    public String brandName;

    /**
     * @see BrandInfo,可以获取产品图片
     */
    public String img;

    /**
     * @see BrandInfo,可以获取产品描述
     */
    public String desc;

    /**
     * Separate from orderDate and updated; nothing here ties them together.
     */
    public String date;

    /**
     * @see ZineInfo,最新一期的ID
     */
    public String magaId;

    /**
     * @see ZineInfo,最新一期的期号
     */
    public String period;

    /**
     * 用户对订阅的评论
     */
    public String comment;

    /**
     * 用户对订阅的评级
     */
    public String level;

    /**
     * 当前对象最近一次更新的时间,用来控制用户操作的逻辑时序
     */
    public String updated;

}
