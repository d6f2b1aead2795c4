/*
 * Builds the rows of a navigation menu: one row per child, then one row per enabled section link,
 * then a settings row and a footer. The constructor reads the enabled sections, their stored badge
 * counts, the username and the api key from Preferences. getView picks a row kind from the
 * position alone and wires click handlers. Each handler zeroes the matching stored badge, hides
 * it, and passes a built URL to the MenuListener, which is the context itself. Child rows reread
 * their badge counts on every bind.
 */
package com.brilarel.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilarel.android.R;
import com.brilarel.android.classes.APIChild;
import com.brilarel.android.classes.APIUrls;
import com.brilarel.android.classes.UrlElement;
import com.brilarel.android.listeners.MenuListener;
import com.brilarel.android.utils.Preferences;
import com.brilarel.android.utils.Utils;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<APIChild> children;
    /**
     * Section links in display order (communication, pictures, calendar, menus, contact), each
     * added only if the stored URLs enable it; filled once in the constructor.
     */
    private final ArrayList<UrlElement> urlElements;
    private final Preferences preferences;
    private final APIUrls urls;
    private final String username;
    private final String api_key;
    private final MenuListener listener;

    public MenuAdapter(Context context, ArrayList<APIChild> children) {
        this.context = context;
        this.children = children;
        this.urlElements = new ArrayList<>();
        preferences = new Preferences(context);
        this.urls = preferences.readAPIUrls();

        if (this.urls.hasCommunication()) {
            // Badge counts for the first three sections are read only here, so a later change to
            // the stored value shows only once a new adapter is built; menus and contact always
            // start at 0.
            int badge = preferences.readInteger("badge_communication");
            this.urlElements.add(new UrlElement(R.string.communication, urls.getCommunication(), R.drawable.ic_comunicados, "communication", badge));
        }
        if (this.urls.hasPictures()) {
            int badge = preferences.readInteger("badge_photos");
            this.urlElements.add(new UrlElement(R.string.pictures, this.urls.getPictures(), R.drawable.ic_fotos, "photos", badge));
        }
        if (this.urls.hasCalendar()) {
            int badge = preferences.readInteger("badge_calendar");
            this.urlElements.add(new UrlElement(R.string.calendar, this.urls.getCalendar(), R.drawable.ic_calendario, "calendar", badge));
        }
        if (this.urls.hasMenus())
            this.urlElements.add(new UrlElement(R.string.menus, this.urls.getMenus(), R.drawable.ic_menus, "menus", 0));
        if (this.urls.hasContact())
            this.urlElements.add(new UrlElement(R.string.contact, this.urls.getContact(), R.drawable.ic_contacto, "contact", 0));

        // The username is percent-encoded once so every click handler can append it to a query
        // string directly; the api key is appended as read.
        username = Uri.encode(preferences.read("username"));
        api_key = preferences.read("api_key");
        // The context must implement MenuListener, or this cast throws ClassCastException while
        // the adapter is being built.
        listener = (MenuListener) context;
    }

    @Override
    public int getCount() {
        // Two fixed rows follow the children and section links. Example: 2 children and 3 links
        // give 7 rows, with positions 0–1 children, 2–4 links, 5 settings and 6 footer.
        return children.size() + urlElements.size() + 2;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no item objects or ids; getView derives everything it shows from the
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Every branch below inflates a fresh row, so the recycled view passed in is replaced
        // rather than reused.
        View rowView = view;
        APIChild current_child = null;
        if (children != null && i < children.size() && children.get(i) != null) {
            // Show child
            current_child = children.get(i);
            rowView = LayoutInflater.from(context).inflate(R.layout.menu_item_child, viewGroup, false);

            TextView child_name = rowView.findViewById(R.id.child_name);
            TextView child_classroom = rowView.findViewById(R.id.child_classroom);
            ImageView child_avatar = rowView.findViewById(R.id.child_avatar);
            TextView agenda_text = rowView.findViewById(R.id.child_agenda_text);
            TextView agenda_badge = rowView.findViewById(R.id.agenda_badge);
            TextView achievements_badge = rowView.findViewById(R.id.achievements_badge);
            TextView chat_badge = rowView.findViewById(R.id.chat_badge);
            TextView bulletins_badge = rowView.findViewById(R.id.bulletins_badge);
            View middle_divisor = rowView.findViewById(R.id.middle_divisor);
            LinearLayout child_buttons = rowView.findViewById(R.id.child_buttons);
            View child_divider = rowView.findViewById(R.id.child_divider);
            View bulletins_divider = rowView.findViewById(R.id.bulletins_divider);

            // These 0/1 flags record whether the chat and achievements buttons stay shown, so the
            // divider layout can be settled after all buttons are set up.
            final int chat_visible;
            int achievements_visible;
            int bulletins_visible;

            RelativeLayout button_chat = rowView.findViewById(R.id.button_chat);
            Boolean is_parent = preferences.readBoolean("is_parent");
            // Chat appears only when the server offers it, the stored user is a parent, and this
            // child has chat enabled.
            if (urls.hasChat() && is_parent && current_child.isUse_chat()) {
                chat_visible = 1;
                final APIChild current_child_final = current_child;
                // Config button chat
                button_chat.setOnClickListener(button -> {
                    if (listener != null) {
                        // The per-child badge key puts the child id in place of #, e.g. id 42
                        // gives badge_child_42_chat. Clicking zeroes the stored count and hides
                        // the badge before navigating, so a redraw shows no count.
                        String badge_child_chat = "badge_child_#_chat".replace("#", current_child_final.getId().toString());
                        preferences.writeInteger(badge_child_chat, 0);

                        chat_badge.setVisibility(View.GONE);
                        chat_badge.setText("0");

                        // Example result: chat base +
                        // ?student=42&classroom=7&username=...&api_key=..., which the listener
                        // then opens.
                        String url = urls.getChat() + "?student=" + current_child_final.getId() + "&classroom=" + current_child_final.getClassroom_id();
                        url += "&username=" + username + "&api_key=" + api_key;
                        listener.onElementClicked(url);
                    }
                });
            } else {
                chat_visible = 0;
                button_chat.setVisibility(View.GONE);
            }

            RelativeLayout button_achievements = rowView.findViewById(R.id.button_achievements);
            if (!urls.hasAchievements()) {
                achievements_visible = 0;
                button_achievements.setVisibility(View.GONE);
            } else {
                achievements_visible = 1;
                final APIChild current_child_final = current_child;
                // Config button achievements
                button_achievements.setOnClickListener(button -> {
                    if (listener != null) {
                        String badge_child_achievements = "badge_child_#_achievements".replace("#", current_child_final.getId().toString());
                        preferences.writeInteger(badge_child_achievements, 0);

                        achievements_badge.setVisibility(View.GONE);
                        achievements_badge.setText("0");

                        String url = urls.getAchievements() + "?student=" + current_child_final.getId() + "&classroom=" + current_child_final.getClassroom_id();
                        url += "&username=" + username + "&api_key=" + api_key;
                        listener.onElementClicked(url);
                    }
                });
            }

            // Config values
            child_name.setText(current_child.getFirst_name());
            child_classroom.setText(current_child.getClassroom());

            if (current_child.getPicture() != null && !current_child.getPicture().isEmpty())
                ImageLoader.getInstance().displayImage(current_child.getPicture(), child_avatar);

            LinearLayout menu_child = rowView.findViewById(R.id.menu_child);
            ImageView agenda_arrow = rowView.findViewById(R.id.agenda_arrow);
            // Without an agenda URL the header keeps no click handler, and its text, badge and
            // arrow are hidden. Otherwise tapping the whole header opens this child's agenda.
            if (!urls.hasAgenda()) {
                agenda_text.setVisibility(View.GONE);
                agenda_badge.setVisibility(View.GONE);
                agenda_arrow.setVisibility(View.GONE);
            } else {
                final APIChild current_child_final = current_child;
                // Config agenda button
                menu_child.setOnClickListener(header -> {
                    if (listener != null) {
                        String badge_child_agenda = "badge_child_#_agenda".replace("#", current_child_final.getId().toString());
                        preferences.writeInteger(badge_child_agenda, 0);

                        agenda_badge.setVisibility(View.GONE);
                        agenda_badge.setText("0");

                        String url = urls.getAgenda() + "?student=" + current_child_final.getId() + "&classroom=" + current_child_final.getClassroom_id();
                        url += "&username=" + username + "&api_key=" + api_key;
                        listener.onElementClicked(url);
                    }
                });
            }

            RelativeLayout button_bulletins = rowView.findViewById(R.id.button_bulletins);
            if (!urls.hasBulletins()) {
                bulletins_visible = 0;
                button_bulletins.setVisibility(View.GONE);
            } else {
                bulletins_visible = 1;
                // The child id is captured once and used for both the badge key and the student
                // parameter.
                final Integer child_id = current_child.getId();
                final APIChild current_child_final = current_child;
                button_bulletins.setOnClickListener(button -> {
                    if (listener != null) {
                        String badge_bulletins = "badge_child_#_bulletins".replace("#", child_id.toString());
                        preferences.writeInteger(badge_bulletins, 0);

                        bulletins_badge.setVisibility(View.GONE);
                        bulletins_badge.setText("0");

                        String url = urls.getBulletins() + "?student=" + child_id + "&classroom=" + current_child_final.getClassroom_id();
                        url += "&username=" + username + "&api_key=" + api_key;
                        listener.onElementClicked(url);
                    }
                });
            }
            // Children badges
            int chat_badge_value = preferences.readInteger("badge_child_#_chat".replace("#", current_child.getId().toString()));
            // A stored count of 0 hides the badge; any other value is shown as its number. The
            // same rule applies to each of the four child badges read here.
            if (chat_badge_value == 0)
                chat_badge.setVisibility(View.GONE);
            else {
                chat_badge.setVisibility(View.VISIBLE);
                chat_badge.setText(String.valueOf(chat_badge_value));
            }

            int agenda_badge_value = preferences.readInteger("badge_child_#_agenda".replace("#", current_child.getId().toString()));
            if (agenda_badge_value == 0)
                agenda_badge.setVisibility(View.GONE);
            else {
                agenda_badge.setVisibility(View.VISIBLE);
                agenda_badge.setText(String.valueOf(agenda_badge_value));
            }

            int achievements_badge_value = preferences.readInteger("badge_child_#_achievements".replace("#", current_child.getId().toString()));
            if (achievements_badge_value == 0)
                achievements_badge.setVisibility(View.GONE);
            else {
                achievements_badge.setVisibility(View.VISIBLE);
                achievements_badge.setText(String.valueOf(achievements_badge_value));
            }

            int bulletins_badge_value = preferences.readInteger("badge_child_#_bulletins".replace("#", current_child.getId().toString()));
            if (bulletins_badge_value == 0)
                bulletins_badge.setVisibility(View.GONE);
            else {
                bulletins_badge.setVisibility(View.VISIBLE);
                bulletins_badge.setText(String.valueOf(bulletins_badge_value));
            }

            // If both buttons are hidden, the whole button row and its dividers go. If exactly one
            // is hidden, only the divider between the two goes.
            if (chat_visible == 0 && achievements_visible == 0) {
                child_divider.setVisibility(View.GONE);
                child_buttons.setVisibility(View.GONE);
                middle_divisor.setVisibility(View.GONE);
            } else if (achievements_visible == 0 || chat_visible == 0) {
                middle_divisor.setVisibility(View.GONE);
            }

            if (bulletins_visible == 0) {
                bulletins_divider.setVisibility(View.GONE);
            }

            // Under this branding the agenda label text changes and the classroom line is hidden.
            if (Utils.isAtentio(context)) {
                agenda_text.setText(R.string.agenda_text_atentio);
                child_classroom.setVisibility(View.GONE);
            }

        } else if (children != null && i >= children.size() && i < getCount() - 2 && (i - children.size()) < urlElements.size()) {
            // Show url
            rowView = LayoutInflater.from(context).inflate(R.layout.menu_item, viewGroup, false);
            ImageView menu_item_logo = rowView.findViewById(R.id.menu_item_logo);
            TextView menu_item_text = rowView.findViewById(R.id.menu_item_text);
            final TextView button_badge = rowView.findViewById(R.id.menu_item_badge);

            // Link rows start right after the children, so position minus child count indexes
            // urlElements; e.g. with 2 children, position 3 shows the second link.
            int this_id = i - children.size();
            final UrlElement element = urlElements.get(this_id);

            // API 21 and later use the theme-aware getDrawable with no theme; older versions use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                menu_item_logo.setImageDrawable(context.getResources().getDrawable(element.getImage(), null));
            } else {
                menu_item_logo.setImageDrawable(context.getResources().getDrawable(element.getImage()));
            }

            menu_item_text.setText(context.getString(element.getText()));

            if (element.getBadge() == 0) {
                button_badge.setVisibility(View.GONE);
            } else {
                button_badge.setVisibility(View.VISIBLE);
                button_badge.setText(String.valueOf(element.getBadge()));
            }

            rowView.setOnClickListener(row -> {
                if (listener != null) {
                    // Only the three sections with stored badges have a preference to zero; menus
                    // and contact match no case and change nothing stored.
                    switch (element.getTag()) {
                        case "communication":
                            preferences.writeInteger("badge_communication", 0);

                            button_badge.setVisibility(View.GONE);
                            button_badge.setText("0");
                            break;
                        case "photos":
                            preferences.writeInteger("badge_photos", 0);

                            button_badge.setVisibility(View.GONE);
                            button_badge.setText("0");
                            break;
                        case "calendar":
                            preferences.writeInteger("badge_calendar", 0);

                            button_badge.setVisibility(View.GONE);
                            button_badge.setText("0");
                            break;
                    }
                    // Zeroing the in-memory element keeps the badge hidden when this row is
                    // rebound, since the counts read in the constructor are not reread.
                    element.setBadge(0);

                    // Section URLs get the credentials as the start of a query string, e.g.
                    // base?username=...&api_key=...
                    String url = element.getUrl() + "?username=" + username + "&api_key=" + api_key;
                    listener.onElementClicked(url);
                }
            });
        } else if (i == getCount() - 2) {
            // Settings
            rowView = LayoutInflater.from(context).inflate(R.layout.menu_item, viewGroup, false);
            // The second-to-last row always opens settings through the listener and never shows a
            // badge.
            ImageView menu_item_logo = rowView.findViewById(R.id.menu_item_logo);
            TextView menu_item_text = rowView.findViewById(R.id.menu_item_text);
            TextView button_badge = rowView.findViewById(R.id.menu_item_badge);

            menu_item_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ajustes));
            menu_item_text.setText(context.getString(R.string.settings));
            button_badge.setVisibility(View.GONE);

            rowView.setOnClickListener(row -> {
                if (listener != null)
                    listener.onSettingsPressed();
            });
        } else {
            // Footer
            rowView = LayoutInflater.from(context).inflate(R.layout.footer_item, viewGroup, false);
            // The footer covers every position not matched above; it is made non-clickable and
            // disabled so taps on it do nothing.
            rowView.setClickable(false);
            rowView.setEnabled(false);
            rowView.setOnClickListener(null);
            ImageView footer_image = rowView.findViewById(R.id.footer_image);
            // The footer image follows the branding checks, falling back to the brilarel footer
            // when neither matches.
            if (Utils.isAtentio(context))
                footer_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_atentio));
            else if (Utils.isAcademity(context))
                footer_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_academity));
            else
                footer_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_brilarel));

        }
        return rowView;
    }
}
