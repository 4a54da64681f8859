package es.elnefen.gui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.briravel.thef1.R;
import es.elnefen.gui.calendario.CalendarioGui;
import es.elnefen.gui.clasificacion.ClasificacionGui;
import es.elnefen.gui.contacto.ContactoGui;
import es.elnefen.gui.gplive.GpLiveGui;
import es.elnefen.gui.rss.RssGui;
import es.elnefen.gui.video.VideoGui;
import es.elnefen.test.FeedsApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FeedsApp.class)
public class ElnefenGuiTest {

    static ElnefenGui open(int posicion) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElnefenGui.class).putExtra("posicion", posicion);
        ElnefenGui gui = Robolectric.buildActivity(ElnefenGui.class, intent).setup().get();
        FeedsApp.settle();
        return gui;
    }

    @Test
    public void mainScreenHasAPagePerShownSection() {
        ElnefenGui gui = open(0);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) gui.findViewById(R.id.viewpager)).getAdapter();
        Class<?>[] expected = {RssGui.class, RssGui.class, GpLiveGui.class, CalendarioGui.class,
                ClasificacionGui.class, VideoGui.class, ContactoGui.class};
        assertEquals(expected.length, pages.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], pages.getItem(i).getClass());
        }
        assertEquals("Portada", ((TextView) gui.findViewById(R.id.titleSeccion)).getText().toString());
    }
}
