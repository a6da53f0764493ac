package h.b.d.a;

import android.app.Fragment;

/**
 * Stand-in for the Flutter engine's fragment host.
 */
public class m_2 extends Fragment {
}
