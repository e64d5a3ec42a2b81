/*
 * Robolectric tests of data binding for the empty-state list row. The first inflates the layout
 * into a TransferItemBinding, binds an EmptyState, and checks that the title text follows a later
 * change to the observable field. The second checks that a root view tagged for a different layout
 * is rejected with IllegalArgumentException.
 */
package android.databinding;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.TransferItemBinding;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.EmptyState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindingMapperTest {

    @Test
    public void inflatedBindingShowsItsModelAndFollowsAChange() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        TransferItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.recycler_item_default_empty,
                new FrameLayout(RuntimeEnvironment.getApplication()), false);
        EmptyState state = EmptyState.ofLabel();
        binding.setViewModel(state);
        binding.executePendingBindings();
        // The title is the second child of the root's first child, so this index path breaks if
        // the layout's view order changes.
        TextView title = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) binding.getRoot()).getChildAt(0)).getChildAt(1);
        assertEquals(state.text.get(), title.getText().toString());

        state.text.set("Nothing here yet");
        // Idling the main looper lets the rebinding that the field change schedules run before the
        // text is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nothing here yet", title.getText().toString());
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
    }

    @Test
    public void mapperRefusesARootWhoseTagDoesNotMatch() {
        View view = new FrameLayout(RuntimeEnvironment.getApplication());
        // The tag names the file-row layout, while the call below asks for the empty-row layout,
        // so the two do not match.
        view.setTag("layout/recycler_item_file_0");
        try {
            new e().getDataBinder(null, view, R.layout.recycler_item_default_empty);
            fail("a root tagged for another layout was bound");
        } catch (IllegalArgumentException expected) {
        }
    }
}
