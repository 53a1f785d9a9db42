/*
 * An empty class that exists only to carry the BindingBuildInfo annotation.
 */
package com.norvano.family360;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
