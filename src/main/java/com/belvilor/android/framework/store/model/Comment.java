package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 评论
 */
public class Comment implements Serializable {


}
