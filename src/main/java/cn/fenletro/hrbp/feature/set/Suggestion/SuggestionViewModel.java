/*
 * Declares a class with no fields or methods.
 */
package cn.fenletro.hrbp.feature.set.Suggestion;

public class SuggestionViewModel {

}
