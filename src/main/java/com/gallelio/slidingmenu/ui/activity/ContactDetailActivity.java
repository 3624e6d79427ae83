/*
 * Shows the detail of one place, chosen by a "factoryId" intent extra, together with its list of
 * contacts. onCreate reads the id in initViews, and loadFactoryDetail then fetches a PlaceVO
 * through BoarFactoryService in the background into factoryDetail. On success, showFactoryDetail
 * fills the header and builds one clickable row per contact. Every click handler reads the shared
 * factoryDetail: contact rows dial or add a phone contact, the map and address open navigation,
 * and the network-error text retries the load.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.BoarFactoryService;
import com.gallelio.slidingmenu.ui.vo.PlaceVO;
import com.gallelio.slidingmenu.ui.vo.ContactVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 联系方式明细.
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Container for the contact rows built at runtime. showFactoryDetail declares a local variable
     * with the same name, so it adds rows to this field through "this.".
     */
    private LinearLayout contactInfoLayout;
    private Button closeButton;
    private ImageView logoView, mapView;
    private TextView nameView, telView, addressView;
    /**
     * Null until a load succeeds, so the header click handlers check it first.
     */
    private PlaceVO factoryDetail;
    private BoarFactoryService factoryService;
    /**
     * Read from the "factoryId" extra, and 0 when the extra is absent.
     */
    private int factoryId;
    private TextView networkErrorView;

    /**
     * Checks in the background whether the phone number already exists in the device contacts. If
     * it does, a prompt is shown; otherwise a contact is inserted with this name and number.
     * Because isAdded starts as true, an exception during the check is treated as "already exists"
     * and nothing is inserted.
     */
    private void saveContact(final String phone, final String name) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                boolean isAdded = true;

                try {
                    isAdded = CommonUtils.isContactExists(phone, ContactDetailActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return isAdded;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                if (aBoolean)
                    showShortToast(getString(R.string.contact_prompt));
                else
                    CommonUtils.insertContact(name, phone, ContactDetailActivity.this);
            }
        };

        // On API 11 and above, execute runs tasks one at a time, so the thread pool is used to run
        // this check in parallel with other tasks.
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
        } else {
            task.execute();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
     */
    private void dialPhone(String phone) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    private void loadFactoryDetail() {
        // The error view is hidden first, so a retry tapped from it clears it. When there is no
        // network it is shown again at once and no request is made.
        networkErrorView.setVisibility(View.GONE);
        if (!CommonUtils.isNetworkConnected(this)) {
            networkErrorView.setVisibility(View.VISIBLE);
            showShortToast(getString(R.string.netconnecterror));
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    boolean success = true;

                    try {
                        factoryDetail = factoryService.getProductDetail(factoryId);
                    } catch (Exception e) {
                        success = false;
                        errorMessage = e.getMessage();
                    }

                    return success;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // Both failure branches show the error view, so the user can tap it to retry.
                    if (success) {
                        showFactoryDetail();
                    } else {
                        if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                            showShortToast(errorMessage);
                            networkErrorView.setVisibility(View.VISIBLE);
                            errorMessage = null;
                        } else {
                            showShortToast(getString(R.string.netconnecterror));
                            networkErrorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Fills the header from the PlaceVO getters and loads two images. For each item, cast to
     * ContactVO, it builds a horizontal row with a vertical name and phone block and an
     * add-contact icon, followed by a 1 dp divider. Rows are added to the container without
     * removing any that are already there.
     */
    private void showFactoryDetail() {
        if (factoryDetail != null) {
            nameView.setText(factoryDetail.getAddress());
            telView.setText(factoryDetail.getCity());
            addressView.setText(factoryDetail.getDistrict());
            ImageLoader.getInstance().displayImage(factoryDetail.getName(), logoView, ImageOptions.defaultItemOptions());
            ImageLoader.getInstance().displayImage(factoryDetail.getPhone(), mapView, ImageOptions.defaultItemOptions());

            if (!CommonUtils.isListEmpty(factoryDetail.getItems())) {
                for (int i = 0; i < factoryDetail.getItems().size(); i++) {
                    ContactVO vo = (ContactVO) factoryDetail.getItems().get(i);

                    LinearLayout itemInfoLayout = new LinearLayout(this);
                    itemInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout contactInfoLayout = new LinearLayout(this);
                    contactInfoLayout.setOrientation(LinearLayout.VERTICAL);

                    // The row and its icon both take the list index as their id, and the click
                    // handlers use view.getId() to look the contact up again; for example, the
                    // third contact gets id 2.
                    itemInfoLayout.setId(i);
                    itemInfoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dials only when this contact has a phone number.
                            if (!CommonUtils.isNullOrEmpty(((ContactVO) factoryDetail.getItems().get(view.getId())).getPhone())) {
                                dialPhone(((ContactVO) factoryDetail.getItems().get(view.getId())).getPhone());
                            }
                        }
                    });

                    TextView itemName = new TextView(this);
                    itemName.setText(vo.getName());
                    itemName.setTextColor(getResources().getColor(R.color.mall_option_bg));
                    itemName.setTextSize(16f);
                    itemName.setPadding(CommonUtils.dpToPx(this, 10), CommonUtils.dpToPx(this, 10), 0, 0);

                    TextView itemPhone = new TextView(this);
                    itemPhone.setText("联系电话：" + vo.getPhone());
                    itemPhone.setTextColor(getResources().getColor(R.color.mall_option_bg));
                    itemPhone.setTextSize(14f);
                    itemPhone.setPadding(CommonUtils.dpToPx(this, 10), CommonUtils.dpToPx(this, 5), 0, CommonUtils.dpToPx(this, 5));

                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            CommonUtils.dpToPx(this, 1));

                    contactInfoLayout.addView(itemName);
                    contactInfoLayout.addView(itemPhone);

                    ImageView addContact = new ImageView(this);
                    addContact.setId(i);
                    // With no phone number there is nothing to save, so the add-contact icon is
                    // hidden.
                    if (CommonUtils.isNullOrEmpty(vo.getPhone()))
                        addContact.setVisibility(View.GONE);

                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    imgParams.gravity = Gravity.CENTER_VERTICAL;
                    // The margin is set in raw pixels, not converted from dp like the padding
                    // above.
                    imgParams.leftMargin = 20;
                    addContact.setBackgroundResource(R.drawable.icon_add_contact);

                    itemInfoLayout.addView(contactInfoLayout, layoutParams);
                    addContact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveContact(((ContactVO) factoryDetail.getItems().get(view.getId())).getPhone(), ((ContactVO) factoryDetail.getItems().get(view.getId())).getName());
                        }
                    });
                    itemInfoLayout.addView(addContact, imgParams);

                    this.contactInfoLayout.addView(itemInfoLayout);
                    this.contactInfoLayout.addView(imageView, imageViewParams);
                }
            }
        }
    }

    private void initViews() {
        contactInfoLayout = (LinearLayout) findViewById(R.id.layout_contact_info);

        closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        logoView = (ImageView) findViewById(R.id.iv_company_logo);
        mapView = (ImageView) findViewById(R.id.iv_company_map);
        mapView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_company_name);
        telView = (TextView) findViewById(R.id.tv_contact_tel);
        telView.setOnClickListener(this);
        addressView = (TextView) findViewById(R.id.tv_company_address);
        addressView.setOnClickListener(this);

        // Read here so it is set before onCreate calls loadFactoryDetail.
        factoryId = getIntent().getIntExtra("factoryId", 0);

        networkErrorView = (TextView) findViewById(R.id.tv_network_error);
        networkErrorView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                finish();
                break;

            case R.id.iv_company_map:
            // The map image and the address text both open navigation, passing values from
            // factoryDetail.
            case R.id.tv_company_address:
                if (factoryDetail != null) {
                    Intent intent = new Intent(this, AMapNaviActivity.class);
                    intent.putExtra("title", factoryDetail.getAddress());
                    intent.putExtra("address", factoryDetail.getDistrict());
                    intent.putExtra("latitude", factoryDetail.getLongitude());
                    intent.putExtra("longitude", factoryDetail.getLatitude());
                    startActivity(intent);
                }
                break;

            case R.id.tv_contact_tel:
                // Dials the same value that showFactoryDetail displays in telView.
                if (factoryDetail != null && !CommonUtils.isNullOrEmpty(factoryDetail.getCity())) {
                    dialPhone(factoryDetail.getCity());
                }
                break;

            case R.id.tv_network_error:
                // Retries the load after a failure or when there was no network.
                loadFactoryDetail();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_detail_item);

        // The service must exist before loadFactoryDetail runs.
        factoryService = new BoarFactoryService(this);

        initViews();
        loadFactoryDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These pause and resume calls are paired so the statistics SDK can track this screen's
        // session.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
