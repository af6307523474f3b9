package app.raldelin.io.ui.ipphone.entity;

/**
 * 地址接口返回的 state
 */
public class AddressState {
}
