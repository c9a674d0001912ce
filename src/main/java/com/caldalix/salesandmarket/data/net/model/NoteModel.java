/*
 * Note record tied to a course and a lesson hour through ondemandId and hourId.
 */
package com.caldalix.salesandmarket.data.net.model;

public class NoteModel {
    public String userUrl;
    public String name;
    public String title;
    public String addTime;
    public String content;
    public String abstracts;

    public int id;
    public int hourId;
    public int ondemandId;
}
