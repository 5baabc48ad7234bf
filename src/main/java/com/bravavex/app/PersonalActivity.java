package com.bravavex.app;

import java.util.List;

/** The logged-in user's list of one kind (my_list, continue, history, following), in CategoryActivity's grid. */
public class PersonalActivity extends CategoryActivity {
    @Override protected List<MediaItem> fetch() throws Exception { return ApiClient.personal(getIntent().getStringExtra("kind"), AccountSession.token(this)); }
}
