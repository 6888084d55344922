/*
 * Empty type used as the element of the course arrays that Student exposes and MainPresenter
 * streams.
 */
package cn.fenletro.hrbp.test;

public class Course {
}
