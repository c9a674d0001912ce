/*
 * Integer codes for course media kinds, numbered 0 through 4 from VIDEO to PDF.
 */
package com.caldalix.salesandmarket.util.constant;

public class CourseType {
    public static final int VIDEO =0;
    public static final int AUDIO =1;
    public static final int PPT = 2;
    public static final int WORD =3;
    public static final int PDF =4;


}
