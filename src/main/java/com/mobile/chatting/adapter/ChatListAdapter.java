/*
 * Turns a list of ChatMessage objects into chat rows. Every row inflates one shared layout with
 * five containers, and getView shows only the container that matches the message type. Notice rows
 * and incoming text rows may start a TranslateTask that translates into the phone's language. The
 * result is stored on the ChatMessage through setTransMsg and setTrans, and notifyDataSetChanged
 * then rebinds the rows so they take the stored-translation branch. Taps on the speech icon and on
 * received images go to the AdapterListener, so setAdapterListener must be called before any such
 * tap.
 */
package com.mobile.chatting.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;
import com.mobile.chatting.Constants;
import com.mobile.chatting.R;
import com.mobile.chatting.model.ChatMessage;
import com.mobile.chatting.util.CommonUtil;
import com.mobile.chatting.util.SharedPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Overrides getCount and getItem to read its own list reference, which is the same list handed to
 * the ArrayAdapter constructor.
 */
public class ChatListAdapter extends ArrayAdapter<ChatMessage> {

    /**
     * Read directly by getView, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<ChatMessage> objects;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Set only through setAdapterListener and dereferenced inside the click handlers built in
     * getView.
     */
    AdapterListener adapterListener;

    public ChatListAdapter(Context context, int textViewResourceId, ArrayList<ChatMessage> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds the views found in one inflated row and is stored as that row's tag, so a recycled row
     * skips findViewById.
     */
    private class ViewHolder {
        View joinContainer;
        ImageView joinIvFlag;
        TextView joinNation;
        TextView joinTime;
        TextView joinMsg;

        View msgReceiveContainer;
        TextView msgReceiveTrans;
        TextView msgReceiveMsg;
        TextView msgReceiveTime;
        ImageView msgReceiveTTS;

        View msgSendContainer;
        TextView msgSendTime;
        TextView msgSendMsg;

        View imgReceiveContainer;
        LinearLayout receiveImgContainer;
        TextView imgReceiveTime;

        View imgSendContainer;
        ImageView imgSendPhoto;
        TextView imgSendTime;
    }

    /**
     * A recycled row may still show the container of its previous message, so all five are hidden
     * before the current type's branch shows one.
     */
    private void initView(ViewHolder holder) {
        holder.joinContainer.setVisibility(View.GONE);
        holder.msgReceiveContainer.setVisibility(View.GONE);
        holder.msgSendContainer.setVisibility(View.GONE);
        holder.imgSendContainer.setVisibility(View.GONE);
        holder.imgReceiveContainer.setVisibility(View.GONE);
    }

    @Override
    public int getCount() {
        // A null or empty list yields 0, otherwise the list size.
        return (objects != null && objects.size() > 0) ? objects.size() : 0;
    }

    @Override
    public ChatMessage getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A view passed back for reuse keeps the holder it was tagged with; a view with no tag is
        // treated as new and inflated again.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // attachToRoot is false because the ListView adds the returned row to the parent
            // itself.
            convertView = inflater.inflate(R.layout.adapter_chatting, parent, false);
            holder = new ViewHolder();

            // msg join
            holder.joinContainer = convertView.findViewById(R.id.joinContainer);
            holder.joinIvFlag = convertView.findViewById(R.id.joinIvFlag);
            holder.joinNation = convertView.findViewById(R.id.joinNation);
            holder.joinTime = convertView.findViewById(R.id.joinTime);
            holder.joinMsg = convertView.findViewById(R.id.joinMsg);

            // msg receive
            holder.msgReceiveContainer = convertView.findViewById(R.id.msgReceiveContainer);
            holder.msgReceiveTrans = convertView.findViewById(R.id.msgReceiveTrans);
            holder.msgReceiveMsg = convertView.findViewById(R.id.msgReceiveMsg);
            holder.msgReceiveTime = convertView.findViewById(R.id.msgReceiveTime);
            holder.msgReceiveTTS = convertView.findViewById(R.id.msgReceiveTTS);

            // msg send
            holder.msgSendContainer = convertView.findViewById(R.id.msgSendContainer);
            holder.msgSendTime = convertView.findViewById(R.id.msgSendTime);
            holder.msgSendMsg = convertView.findViewById(R.id.msgSendMsg);

            // img receive
            holder.imgReceiveContainer = convertView.findViewById(R.id.imgReceiveContainer);
            holder.receiveImgContainer = convertView.findViewById(R.id.receiveImgContainer);
            holder.imgReceiveTime = convertView.findViewById(R.id.imgReceiveTime);

            // img send
            holder.imgSendContainer = convertView.findViewById(R.id.imgSendContainer);
            holder.imgSendPhoto = convertView.findViewById(R.id.imgSendPhoto);
            holder.imgSendTime = convertView.findViewById(R.id.imgSendTime);

            convertView.setTag(holder);
        }

        final ChatMessage message = objects.get(position);

        initView(holder);
        // Flag and nation name both come from getYou_nation_code through CommonUtil.
        if (message.getMsg_type() == Constants.MESSAGE_NOTICE) {
            holder.joinContainer.setVisibility(View.VISIBLE);
            holder.joinIvFlag.setImageResource(CommonUtil.getNationFlag(context, message.getYou_nation_code()));
            holder.joinNation.setText(CommonUtil.getNationName(context, message.getYou_nation_code()));
            holder.joinTime.setText(message.getTime());
            // On the first bind the fixed text "Hello" is translated once; after the result is
            // stored, later binds take the else branch and start no new task.
            if (!message.isTrans()) {
                new TranslateTask() {
                    @Override
                    protected void onPostExecute(String result) {
                        // A null result leaves isTrans false, so the next bind of this row starts
                        // another task.
                        if (result != null) {
                            holder.joinMsg.setVisibility(View.VISIBLE);
                            holder.joinMsg.setText("SAY　'" + result + "'");
                            message.setTransMsg(result);
                            message.setTrans(true);

                            // The captured holder may by then show another message because rows
                            // are recycled, so the list is rebound and this row is redrawn from
                            // the stored translation.
                            notifyDataSetChanged();
                        }
                    }
                }.execute("Hello");
            } else {
                holder.joinMsg.setVisibility(View.VISIBLE);
                holder.joinMsg.setText("SAY　'" + message.getTransMsg() + "'");
            }
        }

        if (message.getMsg_type() == Constants.MESSAGE_TEXT) {

            // 자식 width 초기화
            ViewGroup.LayoutParams params = holder.msgReceiveMsg.getLayoutParams();
            // The message view's width is zeroed and then its params are replaced with width 0 and
            // weight 1, so it fills the space left in its LinearLayout parent.
            params.width = 0;
            holder.msgReceiveMsg.setLayoutParams(params);

            // 초기화한 가중치에 width 부여
            LinearLayout.LayoutParams showParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            holder.msgReceiveMsg.setLayoutParams(showParams);

            // With the preference off, only the original text is shown and no task runs.
            if (SharedPreference.getBooleanSharedPreference(context, "PREF_AUTO_TRANSLATE")) {
                // initView has hidden the receive container, so until onPostExecute runs an
                // untranslated text row shows nothing.
                if (!message.isTrans()) {
                    new TranslateTask() {
                        @Override
                        protected void onPostExecute(String result) {
                            // A null result, a failed translation, shows the message alone; a
                            // later bind tries the translation again.
                            holder.msgReceiveContainer.setVisibility(View.VISIBLE);
                            holder.msgReceiveMsg.setText(message.getMsg());
                            holder.msgReceiveTime.setText(message.getTime());
                            if (result != null) {
                                // A translation identical to the original, for example a message
                                // already in the phone's language, is not shown a second time.
                                if (!message.getMsg().equals(result)) {
                                    holder.msgReceiveTrans.setVisibility(View.VISIBLE);
                                    holder.msgReceiveTrans.setText("- " + result);
                                } else {
                                    holder.msgReceiveTrans.setVisibility(View.GONE);
                                }
                                message.setTransMsg(result);
                                message.setTrans(true);

                                notifyDataSetChanged();
                            } else {
                                holder.msgReceiveTrans.setVisibility(View.GONE);
                            }
                        }
                    }.execute(message.getMsg());
                } else {
                    holder.msgReceiveContainer.setVisibility(View.VISIBLE);
                    holder.msgReceiveMsg.setText(message.getMsg());
                    holder.msgReceiveTime.setText(message.getTime());
                    // The same rule as above, applied to the stored translation.
                    if (!message.getMsg().equals(message.getTransMsg())) {
                        holder.msgReceiveTrans.setVisibility(View.VISIBLE);
                        holder.msgReceiveTrans.setText("- " + message.getTransMsg());
                    } else {
                        holder.msgReceiveTrans.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.msgReceiveTrans.setVisibility(View.GONE);
                holder.msgReceiveContainer.setVisibility(View.VISIBLE);
                holder.msgReceiveMsg.setText(message.getMsg());
                holder.msgReceiveTime.setText(message.getTime());
            }

            // The handler is set again on every bind so that a recycled row speaks its current
            // message and not the one it showed before.
            holder.msgReceiveTTS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterListener.runTTS(message);
                }
            });
        }

        // Type 3 rows use the send container with the same width reset; they get no translation
        // and no listener.
        if (message.getMsg_type() == 3) {

            // 자식 width 초기화
            ViewGroup.LayoutParams params = holder.msgSendMsg.getLayoutParams();
            params.width = 0;
            holder.msgSendMsg.setLayoutParams(params);

            // 초기화한 가중치에 width 부여
            LinearLayout.LayoutParams showParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            holder.msgSendMsg.setLayoutParams(showParams);

            holder.msgSendContainer.setVisibility(View.VISIBLE);
            holder.msgSendMsg.setText(message.getMsg());
            holder.msgSendTime.setText(message.getTime());
        }

        // Only the time and a click handler are set here; nothing is loaded into
        // receiveImgContainer, and a tap hands the message to viewPhoto.
        if (message.getMsg_type() == Constants.MESSAGE_IMAGE) {
            holder.imgReceiveContainer.setVisibility(View.VISIBLE);
            holder.imgReceiveTime.setText(message.getTime());

            holder.receiveImgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterListener.viewPhoto(message);
                }
            });
        }

        // Type 5 rows load the local file at getImagePath into imgSendPhoto through Glide.
        if (message.getMsg_type() == 5) {
            holder.imgSendContainer.setVisibility(View.VISIBLE);
            holder.imgSendTime.setText(message.getTime());

            // 로컬 파일 경로의 이미지를 표시
            Glide.with(context).load(new File(message.getImagePath())).into(holder.imgSendPhoto);
        }

        return convertView;
    }

    /**
     * The listener is used only when a row is tapped, so it can be set after binding but before
     * the first tap.
     */
    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * Implemented by the host to handle the two row actions the adapter does not perform itself.
     */
    public interface AdapterListener {
        public void runTTS(ChatMessage chatMessage);

        public void viewPhoto(ChatMessage chatMessage);
    }

    /**
     * doInBackground runs off the main thread and the onPostExecute overrides in getView run on
     * the main thread; a new instance is made for each bind because an AsyncTask executes only
     * once.
     */
    class TranslateTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // The key is read from resources and set again each time the task runs.
            Translate.setKey(context.getString(R.string.auzure_app_key));
            String result = null;
            try {
                // English is the default for any language not listed below, so a phone set to "es"
                // gets English.
                Language translateTo = Language.ENGLISH;
                // Locale.getDefault().getLanguage() gives a lowercase language code such as "ko",
                // compared below to choose the target language.
                String phone_lang = Locale.getDefault().getLanguage();
                if (phone_lang.equals("ko")) {
                    translateTo = Language.KOREAN;
                } else if (phone_lang.equals("zh")) {
                    translateTo = Language.CHINESE_SIMPLIFIED;
                } else if (phone_lang.equals("en")) {
                    translateTo = Language.ENGLISH;
                } else if (phone_lang.equals("ar")) {
                    translateTo = Language.ARABIC;
                } else if (phone_lang.equals("fr")) {
                    translateTo = Language.FRENCH;
                } else if (phone_lang.equals("de")) {
                    translateTo = Language.GERMAN;
                } else if (phone_lang.equals("ja")) {
                    translateTo = Language.JAPANESE;
                } else if (phone_lang.equals("it")) {
                    translateTo = Language.ITALIAN;
                }

                // Only params[0] is translated, and its source language is detected automatically.
                result = Translate.execute(params[0], Language.AUTO_DETECT, translateTo);
            } catch (Exception e) {
                // 번역 실패 시 null 반환
            }
            // Any exception leaves result null: the join row then stays as it is, and a received
            // message shows without a translation.
            return result;
        }
    }
}
