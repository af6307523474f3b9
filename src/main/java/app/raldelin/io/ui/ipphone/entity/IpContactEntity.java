package app.raldelin.io.ui.ipphone.entity;

/**
 * IP电话联系人列表接口的返回
 */
public class IpContactEntity {
}
