/*
 * Converts between Android layout resource ids and binding objects for those layouts.
 * getDataBinder takes a layout id and a root view, checks that the view's tag is exactly the text
 * registered for that id, and builds the matching binding class around the view. getLayoutId works
 * the other way, turning such tag text back into the layout id. The class keeps no fields, so
 * calls can come in any order, and each successful getDataBinder call builds a new binding.
 * Unmatched input gives null from both getDataBinder overloads and 0 from getLayoutId, and the
 * array overload gives null for every id.
 */
package android.databinding;

import android.view.View;

import com.soldetra.soldetra.R;

/**
 * Maps each layout resource id in R.layout to the binding class built for it, and maps the tag
 * text that marks such a layout back to its id. The two tables must stay in step. The key for
 * which getLayoutId returns an id is the same text that getDataBinder demands as the view tag
 * for that id. A layout added to one method therefore needs a matching case in the other, or
 * lookups by tag and by id will disagree.
 */
class e extends DataBinderMapper {

  /**
   * The layout id alone picks the expected tag and the binding class. The view is read only
   * through getTag and is then passed, with component, to the chosen constructor. Example:
   * R.layout.fragment_me with a root view tagged "layout/fragment_me_0" returns a new
   * MeFragmentBinding. The same id with tag "layout/fragment_me_1" throws IllegalArgumentException
   * ending "Received: layout/fragment_me_1". An id with no case returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The case labels are R.layout fields, so each must be a compile-time constant and no two
    // labels may share a value, or this switch will not compile. Every case ends in a return or a
    // throw, so no case falls through into the next.
    switch(layoutId) {
        // Each case body has its own braces so that every case can declare its own final local
        // named tag. Without the braces, the second declaration would clash with the first inside
        // the shared switch block.
        case R.layout.activity_share_content_provider: {
          // The tag is read once and kept final, so the null test, the equals test and the error
          // message all see the same object.
          final Object tag = view.getTag();
          // A null tag would also fail the equals test below, because String.equals returns false
          // for null. It would then be reported as an IllegalArgumentException reading "Received:
          // null". This earlier test reports the missing tag separately, as a plain
          // RuntimeException.
          if(tag == null) {
            // A plain RuntimeException is not an IllegalArgumentException, so a caller that
            // catches IllegalArgumentException for a wrong tag will not catch a missing one.
            throw new RuntimeException("view must have a tag");
          }
          // The literal is the receiver of equals, so a tag of any other type, or text differing
          // in any character or letter case, fails here. The message shows the rejected tag
          // through its toString. Layout names are matched exactly as spelled in the resources.
          // Renaming a layout means changing this literal, the case label and the key in
          // getLayoutId together.
          if (!"layout/activity_share_content_provider_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_share_content_provider is invalid. Received: " + tag);
          }
          // This line runs only after both tag checks pass. A new binding object is built on every
          // call, and nothing is cached here.
          return new com.soldetra.soldetra.ui.ShareContentBinding(component, view);
        }
        case R.layout.activity_share_receiver: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          // Equality covers the whole text. A view tagged
          // "layout/activity_share_content_provider_0" fails here even though that tag is valid
          // for the previous case, because the tag must belong to the id that was asked for.
          if (!"layout/activity_share_receiver_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_share_receiver is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ui.ShareReceiverBinding(component, view);
        }
        case R.layout.fraglment_layout_migrate_file: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fraglment_layout_migrate_file_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fraglment_layout_migrate_file is invalid. Received: " + tag);
          }
          // Three classes end in FileItemBinding. This one is in the binding package, a second in
          // com.soldetra.soldetra serves fragment_connect_use_web, and FileItemBinding2 serves
          // fragment_share_friends_item. Fully qualified names keep them apart, since an import
          // can bring in only one class per simple name.
          return new com.soldetra.soldetra.binding.FileItemBinding(component, view);
        }
        case R.layout.fragmen_choose_file: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragmen_choose_file_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragmen_choose_file is invalid. Received: " + tag);
          }
          // WirelessDiskBinding exists both in com.soldetra.soldetra, used here, and in its ui
          // package, used for fragment_choose_path_v2 in the next case. Keep the package when
          // editing either.
          return new com.soldetra.soldetra.WirelessDiskBinding(component, view);
        }
        case R.layout.fragment_choose_path_v2: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_choose_path_v2_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_choose_path_v2 is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ui.WirelessDiskBinding(component, view);
        }
        case R.layout.fragment_connect_desktop: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_connect_desktop_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_connect_desktop is invalid. Received: " + tag);
          }
          // The declared return type is ViewDataBinding, so a caller that needs
          // FolderItemBinding's own members must cast the result. A cast to any other binding
          // class fails with ClassCastException.
          return new com.soldetra.soldetra.FolderItemBinding(component, view);
        }
        case R.layout.fragment_connect_main: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_connect_main_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_connect_main is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.FragmentConnectMainBinding(component, view);
        }
        case R.layout.fragment_connect_use_web: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_connect_use_web_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_connect_use_web is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.FileItemBinding(component, view);
        }
        case R.layout.fragment_connected_device: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_connected_device_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_connected_device is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.ConnectedDeviceBinding(component, view);
        }
        // fragment_file_list and fragment_file_list_choose are separate ids with separate tags and
        // separate classes: AlbumListBinding here and FileListBinding in the next case. A view
        // tagged for one is rejected by the other.
        case R.layout.fragment_file_list: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_file_list_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_file_list is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ui.AlbumListBinding(component, view);
        }
        case R.layout.fragment_file_list_choose: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_file_list_choose_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_file_list_choose is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ui.FileListBinding(component, view);
        }
        // fragment_file_manager builds FileManagerBinding from the ui package.
        // fragment_file_manager_choose, in the next case, builds FragmentChooseCategoryBinding
        // from the binding package. The shared start of the two names plays no part in the
        // dispatch.
        case R.layout.fragment_file_manager: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_file_manager_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_file_manager is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ui.FileManagerBinding(component, view);
        }
        case R.layout.fragment_file_manager_choose: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_file_manager_choose_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_file_manager_choose is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.FragmentChooseCategoryBinding(component, view);
        }
        // Two classes whose names begin with FragmentFileLabels serve fragment_label and
        // fragment_labels_file. Because dispatch runs on the layout id, the class returned depends
        // only on which of these two ids the caller passes.
        case R.layout.fragment_label: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_label_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_label is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.FragmentFileLabelsBinding(component, view);
        }
        case R.layout.fragment_labels_file: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_labels_file_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_labels_file is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.FragmentFileLabelsActionBarBinding(component, view);
        }
        case R.layout.fragment_layout_label_add: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_layout_label_add_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_layout_label_add is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.FragmentLabelInputBinding(component, view);
        }
        case R.layout.fragment_layout_preview_label_files: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_layout_preview_label_files_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_layout_preview_label_files is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.PreviewFilesBinding(component, view);
        }
        case R.layout.fragment_me: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_me_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_me is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.MeFragmentBinding(component, view);
        }
        case R.layout.fragment_msg_forwarding: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_msg_forwarding_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_msg_forwarding is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.FragmentMsgForwardingBinding(component, view);
        }
        case R.layout.fragment_preview_v3: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_preview_v3_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_preview_v3 is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.FragmentPreviewV3Binding(component, view);
        }
        // Every tag literal in this method is the case's layout name with "layout/" in front and
        // "_0" after it, long names included. For this layout that gives
        // "layout/fragment_recent_preview_history_file_layout_0". A new case should follow the
        // same pattern so that getLayoutId can hold the same text as its key.
        case R.layout.fragment_recent_preview_history_file_layout: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_recent_preview_history_file_layout_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_recent_preview_history_file_layout is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.RecentPreviewHistoryFileBinding(component, view);
        }
        case R.layout.fragment_recent_visited_layout: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_recent_visited_layout_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_recent_visited_layout is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.RecentVisitedBinding(component, view);
        }
        case R.layout.fragment_recycler_file_layout: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_recycler_file_layout_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_recycler_file_layout is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.RecyclerFileBinding(component, view);
        }
        case R.layout.fragment_share_friends_item: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_share_friends_item_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_share_friends_item is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.FileItemBinding2(component, view);
        }
        case R.layout.fragment_share_main_content_layout_empty: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_share_main_content_layout_empty_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_share_main_content_layout_empty is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.SingleLayoutBinding(component, view);
        }
        // fragment_share_main_header_layout returns ShareMainHeaderBinding from the root package.
        // Its _item sibling in the next case returns ShareDeviceBinding from the binding package,
        // so the two header layouts bind to classes in different packages.
        case R.layout.fragment_share_main_header_layout: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_share_main_header_layout_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_share_main_header_layout is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ShareMainHeaderBinding(component, view);
        }
        case R.layout.fragment_share_main_header_layout_item: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_share_main_header_layout_item_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_share_main_header_layout_item is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.ShareDeviceBinding(component, view);
        }
        case R.layout.fragment_share_main_v3: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_share_main_v3_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_share_main_v3 is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ShareMainBinding(component, view);
        }
        case R.layout.fragment_share_to_friends: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_share_to_friends_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_share_to_friends is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.FragmentShareToFriendsBinding(component, view);
        }
        case R.layout.item_file_labels_edit: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/item_file_labels_edit_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_file_labels_edit is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.ItemFileLabelsEditBinding(component, view);
        }
        case R.layout.item_layout_file_labels: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/item_layout_file_labels_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_layout_file_labels is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.ItemLabelCheckBinding(component, view);
        }
        // item_layout_label and item_layout_label_files, in the next case, differ only by a
        // suffix. Their tags "layout/item_layout_label_0" and "layout/item_layout_label_files_0"
        // cannot stand in for each other, and each tag yields its own class:
        // ItemLabelActionBinding or ItemFileBinding.
        case R.layout.item_layout_label: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/item_layout_label_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_layout_label is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.ItemLabelActionBinding(component, view);
        }
        case R.layout.item_layout_label_files: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/item_layout_label_files_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_layout_label_files is invalid. Received: " + tag);
          }
          // ItemFileBinding from the binding package. recycler_item_path_end uses a class of the
          // same simple name from com.soldetra.soldetra.
          return new com.soldetra.soldetra.binding.ItemFileBinding(component, view);
        }
        case R.layout.item_layout_new_user_guide: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/item_layout_new_user_guide_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_layout_new_user_guide is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.UserGuideItemBinding(component, view);
        }
        case R.layout.item_recent_colloquy: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/item_recent_colloquy_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_recent_colloquy is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ItemDeviceBinding(component, view);
        }
        case R.layout.item_recented_visited_msg: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/item_recented_visited_msg_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_recented_visited_msg is invalid. Received: " + tag);
          }
          // WirelessDiskItemBinding2 here comes from the binding package.
          // recycler_item_image_message_sent returns a different class with the same simple name
          // from the ui.wirelessdisk.databinding package, so the fully qualified name must stay.
          return new com.soldetra.soldetra.binding.WirelessDiskItemBinding2(component, view);
        }
        case R.layout.item_recented_visited_time: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/item_recented_visited_time_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_recented_visited_time is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.WirelessDiskTitleBinding(component, view);
        }
        case R.layout.item_recycler_file: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/item_recycler_file_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_recycler_file is invalid. Received: " + tag);
          }
          // WirelessDiskItemBinding here comes from the binding package.
          // recycler_item_file_message_sent returns a class with this simple name from the
          // ui.wirelessdisk.databinding package, so neither name can be shortened by an import
          // without conflict.
          return new com.soldetra.soldetra.binding.WirelessDiskItemBinding(component, view);
        }
        case R.layout.preview_item_file: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/preview_item_file_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for preview_item_file is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.PreviewItemFileBinding(component, view);
        }
        case R.layout.preview_pager_file_item: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/preview_pager_file_item_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for preview_pager_file_item is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.PreviewPagerFileItemBinding(component, view);
        }
        case R.layout.preview_pager_photo_item: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/preview_pager_photo_item_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for preview_pager_photo_item is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.PreviewPagerPhotoItemBinding(component, view);
        }
        case R.layout.recycler_item_default_empty: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_default_empty_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_default_empty is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.TransferItemBinding(component, view);
        }
        // Do not confuse this with item_recycler_file above. The words come in another order, so
        // the tags differ and so do the classes: RecyclerItemFileBinding from the root package
        // here, and WirelessDiskItemBinding from the binding package there.
        case R.layout.recycler_item_file: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_file_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_file is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.RecyclerItemFileBinding(component, view);
        }
        case R.layout.recycler_item_file_gride: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_file_gride_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_file_gride is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.RecyclerItemFileGrideBinding(component, view);
        }
        // Every case above returns a class from the binding, ui or root package. The received and
        // sent message layouts below, recycler_item_system_message and fragment_send_file, return
        // classes from the ui.wirelessdisk.databinding package instead.
        case R.layout.recycler_item_file_message_received: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_file_message_received_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_file_message_received is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ui.wirelessdisk.databinding.DiskItemTopBinding(component, view);
        }
        case R.layout.recycler_item_file_message_sent: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_file_message_sent_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_file_message_sent is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ui.wirelessdisk.databinding.WirelessDiskItemBinding(component, view);
        }
        case R.layout.recycler_item_file_photo: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_file_photo_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_file_photo is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.RecyclerItemFilePhotoBinding(component, view);
        }
        case R.layout.recycler_item_file_text_received: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_file_text_received_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_file_text_received is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ui.wirelessdisk.databinding.DiskItemSimpleBinding(component, view);
        }
        case R.layout.recycler_item_file_text_sent: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_file_text_sent_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_file_text_sent is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ui.wirelessdisk.databinding.WirelessDiskProgressBinding(component, view);
        }
        case R.layout.recycler_item_file_time: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_file_time_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_file_time is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.FileTimeItemBinding(component, view);
        }
        case R.layout.recycler_item_image_message_received: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_image_message_received_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_image_message_received is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ui.wirelessdisk.databinding.DiskItemGroupBinding(component, view);
        }
        case R.layout.recycler_item_image_message_sent: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_image_message_sent_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_image_message_sent is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ui.wirelessdisk.databinding.WirelessDiskItemBinding2(component, view);
        }
        case R.layout.recycler_item_path: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_path_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_path is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ItemFileNameBinding(component, view);
        }
        // Only the exact tag "layout/recycler_item_path_end_0" passes here. A view tagged
        // "layout/recycler_item_path_0" is rejected, even though the previous case accepts that
        // tag for recycler_item_path.
        case R.layout.recycler_item_path_end: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_path_end_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_path_end is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ItemFileBinding(component, view);
        }
        case R.layout.recycler_item_system_message: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/recycler_item_system_message_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for recycler_item_system_message is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ui.wirelessdisk.databinding.WirelessDiskActionBinding(component, view);
        }
        // This case and the ones after it come after the recycler cases rather than in name order.
        // The order of cases in a switch on an int does not affect which case runs, so a new
        // layout can be added at any position.
        case R.layout.activity_new_user_guide: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/activity_new_user_guide_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_new_user_guide is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.RecyclerToolbarBinding(component, view);
        }
        case R.layout.activity_webpage: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/activity_webpage_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_webpage is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ActivityWebpageBinding(component, view);
        }
        case R.layout.fragment_layout_search: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_layout_search_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_layout_search is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.binding.FragmentLayoutSearchBinding(component, view);
        }
        case R.layout.fragment_preview_message: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_preview_message_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_preview_message is invalid. Received: " + tag);
          }
          return new com.soldetra.soldetra.ActivityPreviewBinding(component, view);
        }
        case R.layout.fragment_send_file: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if (!"layout/fragment_send_file_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for fragment_send_file is invalid. Received: " + tag);
          }
          // This is the last case. Like the others, it returns its new binding directly, so for
          // this id control never reaches the null return below.
          return new com.soldetra.soldetra.ui.wirelessdisk.databinding.WirelessDiskInfoBinding(component, view);
        }
      }
    // Control reaches this line only when layoutId matched no case, for example 0 or a layout with
    // no case. The caller then gets null instead of an exception, and using the result without a
    // null test would throw NullPointerException.
    return null;
  }

  /**
   * This overload takes several root views at once. It returns null for every layoutId without
   * reading component or views, so no layout in this mapper can be bound through it.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * Reverse lookup from tag text to layout id. Returns 0 for null and for any text not listed; 0
   * is never a valid Android resource id, so it serves as "not found". Keys must be the exact tags
   * that the single-view getDataBinder checks, "_0" suffix included.
   */
  @Override
  public int getLayoutId(String key) {
    // A switch on a String calls hashCode on it, so a null key would throw NullPointerException at
    // the switch. This check turns null into the not-found result 0 instead.
    if (key == null) {
      return 0;
    }
    // Matching uses the exact, case-sensitive text. "layout/fragment_me_0" gives
    // R.layout.fragment_me, while "layout/fragment_me", "LAYOUT/fragment_me_0" and
    // "layout/fragment_me_0 " with a trailing space all give 0. The case order here differs from
    // getDataBinder and does not affect the result. Duplicate keys would not compile.
    switch(key) {
        // This key is the same text as the literal in getDataBinder's fragment_connect_desktop
        // case. Passing the returned id together with a view tagged this way to getDataBinder
        // therefore yields a FolderItemBinding.
        case "layout/fragment_connect_desktop_0": {
          return R.layout.fragment_connect_desktop;
        }
        case "layout/fragment_file_list_0": {
          return R.layout.fragment_file_list;
        }
        // This key is written with fraglment, as are the case label and the literal in
        // getDataBinder. The text "layout/fragment_layout_migrate_file_0" matches no key and
        // yields 0.
        case "layout/fraglment_layout_migrate_file_0": {
          return R.layout.fraglment_layout_migrate_file;
        }
        case "layout/fragment_layout_preview_label_files_0": {
          return R.layout.fragment_layout_preview_label_files;
        }
        // Only the id comes back from this method. The class built for the layout, here
        // WirelessDiskTitleBinding, is chosen by getDataBinder when it receives that id.
        case "layout/item_recented_visited_time_0": {
          return R.layout.item_recented_visited_time;
        }
        case "layout/fragment_share_main_v3_0": {
          return R.layout.fragment_share_main_v3;
        }
        case "layout/recycler_item_file_text_received_0": {
          return R.layout.recycler_item_file_text_received;
        }
        case "layout/item_layout_label_files_0": {
          return R.layout.item_layout_label_files;
        }
        case "layout/fragment_me_0": {
          return R.layout.fragment_me;
        }
        case "layout/fragment_connect_main_0": {
          return R.layout.fragment_connect_main;
        }
        case "layout/item_recented_visited_msg_0": {
          return R.layout.item_recented_visited_msg;
        }
        case "layout/fragment_preview_v3_0": {
          return R.layout.fragment_preview_v3;
        }
        case "layout/recycler_item_file_photo_0": {
          return R.layout.recycler_item_file_photo;
        }
        case "layout/fragment_label_0": {
          return R.layout.fragment_label;
        }
        case "layout/preview_item_file_0": {
          return R.layout.preview_item_file;
        }
        // Only this exact key reaches fragmen_choose_file. fragment_choose_path_v2 also binds a
        // class named WirelessDiskBinding, but it has its own key further down and returns a
        // different id.
        case "layout/fragmen_choose_file_0": {
          return R.layout.fragmen_choose_file;
        }
        case "layout/item_layout_file_labels_0": {
          return R.layout.item_layout_file_labels;
        }
        case "layout/item_layout_label_0": {
          return R.layout.item_layout_label;
        }
        case "layout/recycler_item_file_message_received_0": {
          return R.layout.recycler_item_file_message_received;
        }
        case "layout/fragment_file_manager_0": {
          return R.layout.fragment_file_manager;
        }
        case "layout/item_layout_new_user_guide_0": {
          return R.layout.item_layout_new_user_guide;
        }
        case "layout/fragment_layout_search_0": {
          return R.layout.fragment_layout_search;
        }
        case "layout/activity_share_content_provider_0": {
          return R.layout.activity_share_content_provider;
        }
        case "layout/recycler_item_file_gride_0": {
          return R.layout.recycler_item_file_gride;
        }
        case "layout/fragment_share_main_header_layout_item_0": {
          return R.layout.fragment_share_main_header_layout_item;
        }
        case "layout/recycler_item_file_text_sent_0": {
          return R.layout.recycler_item_file_text_sent;
        }
        case "layout/preview_pager_file_item_0": {
          return R.layout.preview_pager_file_item;
        }
        case "layout/fragment_preview_message_0": {
          return R.layout.fragment_preview_message;
        }
        case "layout/fragment_labels_file_0": {
          return R.layout.fragment_labels_file;
        }
        case "layout/fragment_layout_label_add_0": {
          return R.layout.fragment_layout_label_add;
        }
        case "layout/fragment_msg_forwarding_0": {
          return R.layout.fragment_msg_forwarding;
        }
        case "layout/fragment_send_file_0": {
          return R.layout.fragment_send_file;
        }
        case "layout/recycler_item_file_time_0": {
          return R.layout.recycler_item_file_time;
        }
        case "layout/fragment_recent_preview_history_file_layout_0": {
          return R.layout.fragment_recent_preview_history_file_layout;
        }
        case "layout/fragment_share_main_header_layout_0": {
          return R.layout.fragment_share_main_header_layout;
        }
        case "layout/fragment_share_friends_item_0": {
          return R.layout.fragment_share_friends_item;
        }
        case "layout/preview_pager_photo_item_0": {
          return R.layout.preview_pager_photo_item;
        }
        case "layout/fragment_connect_use_web_0": {
          return R.layout.fragment_connect_use_web;
        }
        case "layout/fragment_choose_path_v2_0": {
          return R.layout.fragment_choose_path_v2;
        }
        case "layout/fragment_file_manager_choose_0": {
          return R.layout.fragment_file_manager_choose;
        }
        case "layout/recycler_item_image_message_sent_0": {
          return R.layout.recycler_item_image_message_sent;
        }
        case "layout/activity_share_receiver_0": {
          return R.layout.activity_share_receiver;
        }
        case "layout/recycler_item_file_message_sent_0": {
          return R.layout.recycler_item_file_message_sent;
        }
        case "layout/recycler_item_system_message_0": {
          return R.layout.recycler_item_system_message;
        }
        case "layout/item_file_labels_edit_0": {
          return R.layout.item_file_labels_edit;
        }
        case "layout/fragment_recent_visited_layout_0": {
          return R.layout.fragment_recent_visited_layout;
        }
        case "layout/activity_webpage_0": {
          return R.layout.activity_webpage;
        }
        case "layout/item_recent_colloquy_0": {
          return R.layout.item_recent_colloquy;
        }
        case "layout/fragment_share_to_friends_0": {
          return R.layout.fragment_share_to_friends;
        }
        case "layout/fragment_file_list_choose_0": {
          return R.layout.fragment_file_list_choose;
        }
        case "layout/recycler_item_image_message_received_0": {
          return R.layout.recycler_item_image_message_received;
        }
        case "layout/fragment_share_main_content_layout_empty_0": {
          return R.layout.fragment_share_main_content_layout_empty;
        }
        case "layout/item_recycler_file_0": {
          return R.layout.item_recycler_file;
        }
        case "layout/recycler_item_file_0": {
          return R.layout.recycler_item_file;
        }
        // Keys that share a prefix do not interfere. "layout/recycler_item_path_0" and
        // "layout/recycler_item_path_end_0" are compared as whole strings, so each returns its own
        // id and neither matches the other.
        case "layout/recycler_item_path_end_0": {
          return R.layout.recycler_item_path_end;
        }
        case "layout/recycler_item_path_0": {
          return R.layout.recycler_item_path;
        }
        case "layout/fragment_connected_device_0": {
          return R.layout.fragment_connected_device;
        }
        case "layout/recycler_item_default_empty_0": {
          return R.layout.recycler_item_default_empty;
        }
        case "layout/fragment_recycler_file_layout_0": {
          return R.layout.fragment_recycler_file_layout;
        }
        // This is the last key. Any key not matched by the cases above drops out of the switch to
        // the 0 return.
        case "layout/activity_new_user_guide_0": {
          return R.layout.activity_new_user_guide;
        }
    }
    // This 0 is the same not-found value as the null check returns, so a caller cannot tell a null
    // key from an unknown one by the result alone.
    return 0;
  }
}
