/*
 * Fragment that lets the user pick one of the supported pay types from a list, then confirm or
 * cancel. Confirm hides this fragment and asks the host activity to show the QR payment for the
 * checked type; cancel hides it, brings back the order scroll view and hides the QR container. The
 * pay-type list also goes into the arguments, so a fragment recreated by the system restores it
 * together with its activity in onCreateView.
 */
package app.pay.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.pay.adapter.PayTypeAdapter;

import com.jalretro.sdk.xunpay.R;
import com.jalretro.sdk.xunpay.XunPayActivity;

import java.util.ArrayList;

/**
 * 支付选择界面
 */
public class PayListFragment extends Fragment implements View.OnClickListener {
    public ImageView cancelButton;
    public ImageView confirmButton;
    public ListView payList;
    public ArrayList<Integer> payTypes;
    public XunPayActivity activity;

    /**
     *
     * @param payTypes 支持支付的方式
     */
    public PayListFragment(ArrayList<Integer> payTypes,
                           XunPayActivity activity){
        this.payTypes = payTypes;
        this.activity = activity;
        Bundle args = new Bundle();
        args.putIntegerArrayList("payTypes", payTypes);
        setArguments(args);
    }

    /** The system recreates the fragment through this one; the pay types come back from the arguments. */
    public PayListFragment(){
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pay_list_layout, container, false);
        // A null activity marks recreation through the no-argument constructor.
        if (activity == null) {
            activity = (XunPayActivity) requireActivity();
            payTypes = getArguments().getIntegerArrayList("payTypes");
        }

        cancelButton = view.findViewById(R.id.cancel_button);
        confirmButton = view.findViewById(R.id.confirm_button);
        payList = view.findViewById(R.id.pay_list);

        PayTypeAdapter adapter = new PayTypeAdapter(getContext(), payTypes);
        payList.setAdapter(adapter);
        // Leaves row 0 unchecked, so nothing is preselected and confirm is ignored until the user
        // checks a row.
        payList.setItemChecked(0, false);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_button){
            int index = payList.getCheckedItemPosition();
            // ListView reports -1 when no row is checked, so confirm without a choice does
            // nothing.
            if (index <= -1){
                return;
            }
            // The checked position indexes payTypes directly, the same list handed to the adapter:
            // position 1 of [1, 3] gives pay type 3.
            int payType = payTypes.get(index) ;
            Log.d("PayListFragment", "pay_type: " + payType);

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // hide keeps the fragment in the manager, and commit only schedules the change, so
            // showQrPayment runs before the hide is applied.
            transaction.hide(this).commit();
            // 更新二维码支付界面
            activity.showQrPayment(payType);
        } else if (id == R.id.cancel_button){
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(this).commit();
            activity.orderScroll.setVisibility(View.VISIBLE);
            activity.qrContainer.setVisibility(View.GONE);
        }
    }
}
