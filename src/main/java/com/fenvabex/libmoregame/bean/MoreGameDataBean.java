/*
 * Top-level more-games response. DataCenter treats act 0 with null data as a failure, but a
 * non-zero act still reaches onSuccess.
 */
package com.fenvabex.libmoregame.bean;

/**
 * 更多游戏接口的返回：act 为 0 表示成功
 */
public class MoreGameDataBean {
    private int act;
    private String msg;
    private DataBean data;

    public int getAct() {
        return act;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }
}
