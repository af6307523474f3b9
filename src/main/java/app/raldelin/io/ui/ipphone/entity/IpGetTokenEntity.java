package app.raldelin.io.ui.ipphone.entity;

/**
 * IP电话 token 接口的返回
 */
public class IpGetTokenEntity {
}
