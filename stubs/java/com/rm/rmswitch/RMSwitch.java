/*
 * Stand-in for the RMSwitch library (com.rm.rmswitch), which no registry here serves: a switch
 * whose observers hear each change the user makes by tapping it. setChecked from code tells no
 * observer, so binding a row does not write it back.
 */
package com.rm.rmswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class RMSwitch extends Switch {

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    private final List<RMSwitchObserver> observers = new ArrayList<>();

    public RMSwitch(Context context) {
        super(context);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    public void removeAllSwitchObservers() {
        observers.clear();
    }

    @Override
    public void toggle() {
        super.toggle();
        for (RMSwitchObserver observer : observers) {
            observer.onCheckStateChange(this, isChecked());
        }
    }
}
