/*
 * Empty class with only a no-argument constructor, holding no state.
 */
package cn.fenletro.hrbp.feature.home;

public class WorkHomeViewModel {

    public WorkHomeViewModel() {

    }

}
