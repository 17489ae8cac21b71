/*
 * Interface whose implementers supply three no-argument void methods: update, writeImportantState
 * and readImportantState.
 */
package com.ti.dvt.datamodel.controlpanel;

public interface ControlPanelView {
  public void update();

  public void writeImportantState();

  public void readImportantState();
}
