/*
 * Empty base type that lets columns and other entries share one list.
 */
package com.caldalix.salesandmarket.data.bean;

public class EbookColumnOrArticle {
}
