package app.drawer.folder;

/** The app picker of a drawer folder (DrawerFolderFragment, request code 1000). */
public class AppSelectionFragment extends AppPickerFragment {
}
