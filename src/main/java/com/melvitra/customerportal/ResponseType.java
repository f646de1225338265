package com.melvitra.customerportal;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The expected response types, determined by the provided action value
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({ResponseType.STATUS, ResponseType.LIST, ResponseType.DETAIL, ResponseType.UAID, ResponseType.DISPATCHER})
public @interface ResponseType {

    int STATUS = 1;
    int LIST = 2;
    int DETAIL = 3;
    int UAID = 4;
    int DISPATCHER = 5;

}
