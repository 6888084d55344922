/*
 * Holds a student's Course array, which getCourses returns as is.
 */
package cn.fenletro.hrbp.test;

public class Student {
    private Course[] courses;

    public Course[] getCourses() {
        return courses;
    }
}
