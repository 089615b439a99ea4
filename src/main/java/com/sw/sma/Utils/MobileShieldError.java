/*
 * Translates result-code strings into Chinese display text through two static lookups that keep no
 * state, so call order does not matter. The two-argument form handles one code itself, choosing
 * among three texts by an integer service selector, and passes every other code to the
 * one-argument form. The one-argument form walks a single if/else-if chain of literal comparisons
 * and stops at the first match. When nothing matches, it returns its input unchanged.
 */
package com.sw.sma.Utils;

/**
 * Maps Mobile Shield result codes to user-facing Chinese messages. Every lookup is an exact,
 * case-sensitive String.equals match. Codes in the 0x00000xxx and 0x00001000 families use a
 * lowercase "0x" prefix, as do the certificate codes 0x00b10000 and 0x00b20000 (LocalErrorCode's
 * form); all other families use an uppercase "0X". Any hex letters after the
 * prefix are lowercase. Callers must pass codes in exactly that form, or they get the raw code
 * back.
 */
public class MobileShieldError {
    /**
     * @param errorMessage Mobile Shield 的错误码
     * @param itemService 根据itemService返回错误信息
     *        0:没有特殊处理
     *        1:证书注销service
     *        2:证书延期service
     *
     */
    public static String getErrorMessage(String errorMessage, int itemService) {

        // The initial value is overwritten on both branches below, so it never reaches the caller.
        String message = "";

        // Only this code depends on the service selector. Any selector other than 1 or 2,
        // including 0, negative or unlisted values, yields the generic application-failure text,
        // which is the same text the one-argument form gives for this code. Example:
        // ("0x00001000", 2) returns the extension-failure text, while ("0x00001000", 5) returns
        // the application-failure text.
        if ("0x00001000".equals(errorMessage)) {
            if (itemService == 1) {
                message = "证书注销失败！";
            } else if (itemService == 2) {
                message = "证书延期失败！";
            } else {
                message = "证书申请失败。请确保“单一窗口”用户注册信息与卡介质信息一致，或稍后重试。";
            }
        } else {
            // For every other code the selector is ignored, so ("0x00000062", 1) and
            // ("0x00000062", 0) both return the one-argument result for 0x00000062. A null code is
            // passed on as well, because the literal-first equals above returns false for null
            // instead of throwing.
            message = getErrorMessage(errorMessage);
        }

        return message;
    }

    /**
     * 根据错误码返回错误信息
     */
    public static String getErrorMessage(String errorMessage) {
        // Seeding the result with the input makes pass-through the default: an unmatched code such
        // as "0x00000099" comes back unchanged. A null code comes back as null without an
        // exception, because each test calls equals on the literal rather than on the argument.
        // Callers therefore cannot tell from the return value alone whether a code was recognised.
        String message = errorMessage;
        // The chain is evaluated top to bottom and the first equal literal wins, so an unmatched
        // code is compared against every literal before falling through. Each literal occurs once,
        // so reordering branches changes no result. A duplicate literal added later in the chain
        // would never be reached.
        if ("0x00000010".equals(errorMessage)) {
            message = "报文格式错误请求失败";
        } else if ("0x00000011".equals(errorMessage)) {
            message = "数据长度错误";
        } else if ("0x00000020".equals(errorMessage)) {
            message = "SM2密钥生成错误";
        } else if ("0x00000021".equals(errorMessage)) {
            message = "RSA密钥生成错误";
        } else if ("0x00000022".equals(errorMessage)) {
            message = "注册失败";
        } else if ("0x00000030".equals(errorMessage)) {
            message = "SM2签名错误";
        } else if ("0x00000031".equals(errorMessage)) {
            message = "RSA签名错误";
        } else if ("0x00000040".equals(errorMessage)) {
            message = "SM2数据验签错误";
        } else if ("0x00000041".equals(errorMessage)) {
            message = "RSA数据验签错误";
        } else if ("0x00000045".equals(errorMessage)) {
            message = "获取公钥错误";
        } else if ("0x00000050".equals(errorMessage)) {
            message = "验证PIN错误";
        } else if ("0x00000051".equals(errorMessage)) {
            message = "更新PIN错误";
        } else if ("0x00000057".equals(errorMessage)) {
            message = "证书已存在";
        } else if ("0x00000058".equals(errorMessage)) {
            message = "更新用户证书信息失败";
        } else if ("0x00000059".equals(errorMessage)) {
            message = "重新生成证书失败";
        } else if ("0x00000060".equals(errorMessage)) {
            message = "证书生成错误";
        } else if ("0x00000061".equals(errorMessage)) {
            message = "证书更新错误";
        } else if ("0x00000062".equals(errorMessage)) {
            message = "证书注销错误";
        } else if ("0x00000063".equals(errorMessage)) {
            message = "PFX解析错误";
        } else if ("0x00000064".equals(errorMessage)) {
            message = "更新证书状态失败";
        } else if ("0x00000065".equals(errorMessage)) {
            message = "初始化RA失败";
        } else if ("0x00000066".equals(errorMessage)) {
            message = "PFX解析错误";
        } else if ("0x00000067".equals(errorMessage)) {
            message = "证书延期失败";
        } else if ("0x00000068".equals(errorMessage)) {
            message = "获取p10错误";
        } else if ("0x00000070".equals(errorMessage)) {
            message = "非有效用户";
        } else if ("0x00000071".equals(errorMessage)) {
            message = "用户被锁定";
        } else if ("0x00000072".equals(errorMessage)) {
            message = "用户被冻结";
        } else if ("0x00000073".equals(errorMessage)) {
            message = "查询用户不存在";
        } else if ("0x00000074".equals(errorMessage)) {
            message = "当前设备不存在";
        } else if ("0x00000081".equals(errorMessage)) {
            message = "数据库操作错误";
        } else if ("0x00000091".equals(errorMessage)) {
            message = "企业暂不可用";
        } else if ("0x00000092".equals(errorMessage)) {
            message = "SecretKey错误";
        } else if ("0x00000093".equals(errorMessage)) {
            message = "设备ID错误";
        } else if ("0x00000101".equals(errorMessage)) {
            message = "Rsa 加密错误";
        } else if ("0x00000102".equals(errorMessage)) {
            message = "Rsa 解密错误";
        } else if ("0x00000103".equals(errorMessage)) {
            message = "Sm2 加密错误";
        } else if ("0x00000104".equals(errorMessage)) {
            message = "Sm2 解密错误";
        } else if ("0x00000107".equals(errorMessage)) {
            message = "ASN1解析错误";
        } else if ("0x00000108".equals(errorMessage)) {
            message = "解析证书错误";
        } else if ("0x00000121".equals(errorMessage)) {
            message = "解析公钥错误";
        } else if ("0x00000122".equals(errorMessage)) {
            message = "公钥类型错误";
        } else if ("0x00000123".equals(errorMessage)) {
            message = "明文长度错误";
        } else if ("0x00000124".equals(errorMessage)) {
            message = "签名长度错误";
        } else if ("0x00000125".equals(errorMessage)) {
            message = "SM3 PRE错误";
        } else if ("0x00000130".equals(errorMessage)) {
            message = "第三方生成证书错误";
        } else if ("0x00000131".equals(errorMessage)) {
            message = "第三方更新证书错误";
        } else if ("0x00000132".equals(errorMessage)) {
            message = "第三方重新生成证书错误";
        } else if ("0x00000133".equals(errorMessage)) {
            message = "第三方证书延期错误";
        } else if ("0x00000134".equals(errorMessage)) {
            message = "第三方更新用户信息错误";
        } else if ("0x00000135".equals(errorMessage)) {
            message = "第三方注销证书错误";
        } else if ("0x00000136".equals(errorMessage)) {
            message = "第三方冻结证书错误";
        } else if ("0x00000137".equals(errorMessage)) {
            message = "第三方解冻证书错误";
        } else if ("0x00000138".equals(errorMessage)) {
            message = "第三方其他证书错误";
        } else if ("0x00000139".equals(errorMessage)) {
            message = "第三方初始化错误";
        } else if ("0x00000140".equals(errorMessage)) {
            message = "第三方证书参数错误";
        } else if ("0x00000141".equals(errorMessage)) {
            message = "第三方证书恢复错误";
        } else if ("0x00000145".equals(errorMessage)) {
            message = "第三方证书获取随机数错误";
        } else if ("0x00000201".equals(errorMessage)) {
            message = "不是有效企业";
        } else if ("0x00000301".equals(errorMessage)) {
            message = "该账号下手机盾证书数量已达6个，请注销其他设备的手机盾证书再申请！";
        } else if ("0x00000302".equals(errorMessage)) {
            message = "未配置单用户设备上线错误";
        } else if ("0x00000401".equals(errorMessage)) {
            message = "配置文件错误";
        } else if ("0x00000500".equals(errorMessage)) {
            message = "服务器内部错误";
        } else if ("0x00000601".equals(errorMessage)) {
            message = "设备已绑定";
        } else if ("0x00000602".equals(errorMessage)) {
            message = "设备匹配错误";
        } else if ("0x00001000".equals(errorMessage)) {
            message = "证书申请失败。请确保“单一窗口”用户注册信息与卡介质信息一致，或稍后重试。";
        } else if ("0X01000000".equals(errorMessage)) {
            message = "成功";
        } else if ("0X02000000".equals(errorMessage)) {
            message = "用户不存在或密码错误";
        } else if ("0X03000000".equals(errorMessage)) {
            message = "用户待审核";
        } else if ("0X04000000".equals(errorMessage)) {
            message = "证书解析失败，获取证书信息失败";
        } else if ("0X05000000".equals(errorMessage)) {
            message = "用户证书不存在";
        } else if ("0X06000000".equals(errorMessage)) {
            message = "企业被冻结";
        } else if ("0X07000000".equals(errorMessage)) {
            message = "用户被冻结";
        } else if ("0X08000000".equals(errorMessage)) {
            message = "用户已存在";
        } else if ("0X09000000".equals(errorMessage)) {
            message = "暂无密钥信息";
        } else if ("0X14000000".equals(errorMessage)) {
            message = "暂无用户信息";
        } else if ("0X15000000".equals(errorMessage)) {
            message = "传入的参数为空";
        } else if ("0X16000000".equals(errorMessage)) {
            message = "类型错误";
        } else if ("0X17000000".equals(errorMessage)) {
            message = "企业不存在";
        } else if ("0X18000000".equals(errorMessage)) {
            message = "操作类型错误";
        } else if ("0X19000000".equals(errorMessage)) {
            message = "旧密码输入错误";
        } else if ("0X20000000".equals(errorMessage)) {
            message = "部分用户审核成功";
        } else if ("0X21000000".equals(errorMessage)) {
            message = "审核失败";
        } else if ("0X22000000".equals(errorMessage)) {
            message = "数据过多";
        } else if ("0X23000000".equals(errorMessage)) {
            message = "页码和行数不是数字";
        } else if ("0X24000000".equals(errorMessage)) {
            message = "指令输入有误";
        } else if ("0X25000000".equals(errorMessage)) {
            message = "用户数量已达上限";
        } else if ("0X26000000".equals(errorMessage)) {
            message = "获取SecretKey失败";
        } else if ("0X27000000".equals(errorMessage)) {
            message = "操作数据库失败";
        } else if ("0X00100000".equals(errorMessage)) {
            message = "服务端返回为空或网络通讯异常";
        } else if ("0X00120000".equals(errorMessage)) {
            message = "PIN码错误";
        } else if ("0X00130000".equals(errorMessage)) {
            message = "算法类型错误";
        } else if ("0X00140000".equals(errorMessage)) {
            message = "解析ASN1错误";
        } else if ("0X00300000".equals(errorMessage)) {
            message = "本地存储失败";
        } else if ("0X00310000".equals(errorMessage)) {
            message = "本地解析数据失败";
        } else if ("0X00320000".equals(errorMessage)) {
            message = "本地密钥不存在或PIN码错误";
        } else if ("0X00330000".equals(errorMessage)) {
            message = "密钥信息异常";
        } else if ("0X00340000".equals(errorMessage)) {
            message = "本地验签失败";
        } else if ("0X00400000".equals(errorMessage)) {
            message = "BASE64解码失败";
        } else if ("0X00410000".equals(errorMessage)) {
            message = "padding补丁失败";
        } else if ("0X00420000".equals(errorMessage)) {
            message = "undo_padding解补丁失败";
        } else if ("0X00700000".equals(errorMessage)) {
            message = "RSA公钥格式化失败";
        } else if ("0X00710000".equals(errorMessage)) {
            message = "不支持的hash算法或DN项格式错误";
        } else if ("0X00720000".equals(errorMessage)) {
            message = "数据杂凑值计算失败";
        } else if ("0X00730000".equals(errorMessage)) {
            message = "P10编码失败";
        } else if ("0X00740000".equals(errorMessage)) {
            message = "生成p10失败";
        } else if ("0X00810000".equals(errorMessage)) {
            message = "SM2加密失败";
        } else if ("0X00820000".equals(errorMessage)) {
            message = "SM2解密失败1";
        } else if ("0X00840000".equals(errorMessage)) {
            message = "SM2解密失败";
        } else if ("0X00850000".equals(errorMessage)) {
            message = "SM2签名失败";
        } else if ("0X00860000".equals(errorMessage)) {
            message = "SM2密钥失败1";
        } else if ("0X00870000".equals(errorMessage)) {
            message = "SM2密钥失败2";
        } else if ("0X00880000".equals(errorMessage)) {
            message = "SM3 hash失败";
        } else if ("0X00890000".equals(errorMessage)) {
            message = "SM2证书解析失败";
        } else if ("0X008a0000".equals(errorMessage)) {
            message = "P7合成失败";
        } else if ("0X008b0000".equals(errorMessage)) {
            message = "P7编码失败";
        } else if ("0X008c0000".equals(errorMessage)) {
            message = "密钥转换失败1";
        } else if ("0X008d0000".equals(errorMessage)) {
            message = "密钥转换失败2";
        } else if ("0X008e0000".equals(errorMessage)) {
            message = "SM2加密私钥解密失败";
        } else if ("0X00910000".equals(errorMessage)) {
            message = "RSA加密失败";
        } else if ("0X00930000".equals(errorMessage)) {
            message = "RSA解密失败2";
        } else if ("0X00940000".equals(errorMessage)) {
            message = "RSA解密失败3";
        } else if ("0X00950000".equals(errorMessage)) {
            message = "RSA签名失败1";
        } else if ("0X00960000".equals(errorMessage)) {
            message = "RSA签名失败2";
        } else if ("0X00980000".equals(errorMessage)) {
            message = "P7合成失败";
        } else if ("0X00990000".equals(errorMessage)) {
            message = "P7编码失败";
        } else if ("0X009a0000".equals(errorMessage)) {
            message = "RSA加密私钥解密失败";
        } else if ("0X00a10000".equals(errorMessage)) {
            message = "对称解密失败";
        } else if ("0X00a20000".equals(errorMessage)) {
            message = "不支持的对称加密算法类型";
        } else if ("0X00a30000".equals(errorMessage)) {
            message = "不支持的对称加密模式";
        } else if ("0x00b10000".equals(errorMessage)) {
            message = "证书数据格式转换错误";
        } else if ("0x00b20000".equals(errorMessage)) {
            message = "证书数据为空";
        } else if ("0X00500000".equals(errorMessage)) {
            message = "管理接口返回为空或网络连接错误";
        } else if ("0X00510000".equals(errorMessage)) {
            message = "管理接口返回格式错误";
        } else if ("0X00520000".equals(errorMessage)) {
            message = "管理接口返回格式规范错误";
        } else if ("0X00530000".equals(errorMessage)) {
            message = "管理接口返回格式规范错误";
        }
        // The result is either one listed text or the unmodified input, never a combination of the
        // two.
        return message;
    }

}
