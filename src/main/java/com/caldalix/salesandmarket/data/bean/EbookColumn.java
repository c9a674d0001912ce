/*
 * Column node in an e-book tree. It subclasses EbookColumnOrArticle so it fits the mixed lists of
 * EbookPlate and EBookContentTable, and it holds its own list of Article children.
 */
package com.caldalix.salesandmarket.data.bean;

import java.util.List;

public class EbookColumn extends EbookColumnOrArticle {
    public int ColumnID;
    public int CategoryID;
    public String ColumnName;
    public List<Article> list;
    public int isShow;


    public EbookColumn(int columnID, int categoryID, String columnName, List<Article> list, int isShow) {
        ColumnID = columnID;
        CategoryID = categoryID;
        ColumnName = columnName;
        this.list = list;
        this.isShow = isShow;
    }
}
