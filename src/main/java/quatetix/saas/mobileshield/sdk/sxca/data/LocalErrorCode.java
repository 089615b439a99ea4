package quatetix.saas.mobileshield.sdk.sxca.data;

/**
 * 本地返回码数据类
 */
public class LocalErrorCode {

    /**
     * 证书转换结果为空
     */
    public static final String CERT_CAST_NULL = "0x00b20000";
    /**
     * 证书转换错误
     */
    public static final String CERT_CAST_ERROR = "0x00b10000";

    /**
     * 成功
     */
    public static final String SUCCESS = "0X01000000";

    /**
     * 用户不存在
     */
    public static final String USER_DO_NOT_EXIST = "0X02000000";

    /**
     * 用户正在审核中
     */
    public static final String USER_EXAMINING = "0X03000000";

    /**
     * 证书不正确
     */
    public static final String CERT_INCORRECT = "0X04000000";

    /**
     * 证书不存在
     */
    public static final String CERT_NOT_EXIST = "0X05000000";

    /**
     * 企业不可用
     */
    public static final String COMPANY_NOT_USE = "0X06000000";

    /**
     * 用户已经被冻结
     */
    public static final String USER_IS_FROZEN = "0X07000000";

    /**
     * 用户已存在
     */
    public static final String USER_EXIST = "0X08000000";


    /**
     * 参数为空
     */
    public static final String CAN_SHU_IS_NULL = "0X15000000";
    /**
     * 信息为空
     */
    public static final String INFO_IS_EMPTY_OR_NULL = "0X14000000";
    /**
     * 密钥类型错误
     */
    public static final String KEY_TYPE_IS_ERROR = "0X16000000";

    /**
     * 返回结果为空
     */
    public static final String RETURN_RESULT_EMPTY = "0X00500000";

    /**
     * 返回结果格式错误
     */
    public static final String RETURN_RESULT_FORMAT_WRONG = "0X00510000";

    /**
     * 返回结果格式标准错误
     */
    public static final String RETURN_RESULT_FORMAT_STANDARD_WRONG = "0X00520000";

    /**
     * 返回码错误
     */
    public static final String RETURN_RESULT_CODE_WRONG = "0X00530000";


}
