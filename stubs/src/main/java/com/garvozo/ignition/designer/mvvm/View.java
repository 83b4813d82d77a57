// Stand-in for the host platform's view of a view model (see README, stubs/).
package com.garvozo.ignition.designer.mvvm;

/**
 * A Swing view that shows, and edits, a view model.
 *
 * @param <VM> the view model's type
 */
public interface View<VM> {

    /**
     * Binds the view's controls to the view model's publishers and setters.
     */
    void bindUI(VM viewModel);
}
