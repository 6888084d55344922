/*
 * Declares an empty class with no members or behavior.
 */
package cn.fenletro.hrbp.feature.sign;

public class SignViewPageFragment {
}
