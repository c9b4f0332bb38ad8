/*
 * A barrage surface: takes new lines one at a time or as a list, and closes.
 */
package com.kwai.opensdk.gamelive.ui;

import java.util.List;

public interface IBarrage {
    void addBarrage(Barrage barrage);

    void addBarrages(List<Barrage> list);

    void close();
}
