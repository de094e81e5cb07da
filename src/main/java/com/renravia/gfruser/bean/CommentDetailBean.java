/*
 * Declares an empty class; its instances carry no data of their own.
 */
package com.renravia.gfruser.bean;

public class CommentDetailBean {
}
