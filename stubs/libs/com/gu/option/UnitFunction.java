/* Stand-in for com.gu option's UnitFunction: the callback dirchooser 3.2 hands to Option.foreach. */
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
