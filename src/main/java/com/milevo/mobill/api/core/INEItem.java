package com.milevo.mobill.api.core;

import java.io.Serializable;

/**
 * In-App Item에 대한 정보를 가지고 있는 Base 객체
 */
public interface INEItem extends Serializable {

    /**
     * @return 내부 아이템 ID
     */
    long getItemId();

    /**
     * @return 아이템에 대한 가격
     */
    float getPrice();

    /**
     * @return 통화
     */
    String getCurrency();

}
