/*
 * Starts MOL payments from Lua and reports back through two Lua handles. payWithRate sends a
 * virtual-currency name and rate, and payWithAmount sends a currency code and a whole amount;
 * apart from that and their log tags, the two methods run the same steps. Each starts a timer that
 * calls the time handle on the GL thread, then builds a MOLPayment on the UI thread and calls pay.
 * When the listener's onBack fires, the timer is cancelled. Then, on the GL thread, the time
 * handle is released and the result bundle is sent as a JSON object to the back handle, which is
 * released in turn. makeReferenceId builds an id from the clock.
 */
package com.jaeger.sdk;

import android.os.Bundle;
import android.util.Log;

import com.jaeger.sanguo.google.SanGuoGame;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Mol {
    public static void payWithRate(final String secretKey, final String appCode, final String currencyName,
                                   final float currencyRate, final String referenceId,
                                   final String customerId, final boolean testMode,
                                   final int onBackHandle, final int onTimeHandle) {
        // First run after 1 s, then every 30 s, until onBack cancels it. Each run calls Lua on the
        // GL thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(onTimeHandle, "");
                    }
                });
            }
        }, 1000, 30000);
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Mol payWithRate", "testMode: " + testMode);
                Log.d("Mol payWithRate", "appCode:" + appCode +
                                " currencyName:" + currencyName +" currencyRate:" + currencyRate +
                                " referenceId:" + referenceId);
                // Test mode is set through the class before the processor is built, so it applies
                // to this payment.
                com.mol.payment.MOLPayment.setTestMode(testMode);
                MOLPayment molPaymentProcessor =
                        new MOLPayment(SanGuoGame.getContext(),secretKey,appCode);

                // The rate goes in as a float, whereas payWithAmount sends a whole number under
                // amount together with a currency code.
                Bundle inputBundle = new Bundle();
                inputBundle.putString("referenceId", referenceId);
                inputBundle.putString("virtualCurrencyName", currencyName);
                inputBundle.putFloat("virtualCurrencyRate", currencyRate);

                inputBundle.putString("customerId", customerId);

                try {
                    molPaymentProcessor.pay(
                            SanGuoGame.getContext(),
                            inputBundle,
                            new PaymentListener() {
                                public void onBack(int status, final Bundle bundle) {
                                    // Stopped here and released on the GL thread before the
                                    // result, so the time handle is not called after the result.
                                    timer.cancel();
                                    ((Cocos2dxActivity)(Cocos2dxActivity.getContext())).runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(onTimeHandle);
                                            JSONObject jsonObject = new JSONObject();
                                            // Every bundle entry becomes a JSON member with the
                                            // same key. A value that JSONObject rejects, such as a
                                            // NaN or infinite double, is skipped with a printed
                                            // trace, and the other entries still go through.
                                            for (String key : bundle.keySet()) {
                                                try {
                                                    jsonObject.put(key, bundle.get(key));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(onBackHandle, jsonObject.toString());
                                            // Released after its single call, so each payment's
                                            // back handle is used once.
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(onBackHandle);
                                        }
                                    });
                                }
                            }
                    );
                }catch (Exception e){
                    // The timer stops, so the time handle is not called again. Lua gets no onBack
                    // result on this path, and neither handle is released.
                    timer.cancel();
                    Log.e("Mol Exception",e.toString());
                }
            }
        });
    }

    public static void payWithAmount(final String secretKey, final String appCode, final String currencyCode,
                                     final float currencyAmount, final String referenceId,
                                     final String customerId, final boolean testMode,
                                     final int onBackHandle, final int onTimeHandle) {
        // Same heartbeat as in payWithRate, first after 1 s and then every 30 s; it stops when
        // onBack fires or the pay call throws.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(onTimeHandle, "");
                    }
                });
            }
        }, 1000, 30000);
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Mol payWithAmount", "testMode: " + testMode);
                Log.d("Mol payWithAmount", "appCode:" + appCode +
                        " currencyCode:" + currencyCode +" currencyAmount:" + currencyAmount +
                        " referenceId:" + referenceId);
                com.mol.payment.MOLPayment.setTestMode(testMode);
                MOLPayment molPaymentProcessor =
                        new MOLPayment(SanGuoGame.getContext(), secretKey, appCode);

                Bundle inputBundle = new Bundle();
                inputBundle.putString("referenceId", referenceId);
                inputBundle.putString("currencyCode", currencyCode);
                // The cast drops the fraction toward zero, so 9.99 becomes 9 and any value below 1
                // becomes 0.
                inputBundle.putLong("amount", (long) currencyAmount);
                inputBundle.putString("customerId", customerId);

                try {
                    molPaymentProcessor.pay(
                            SanGuoGame.getContext(),
                            inputBundle,
                            new PaymentListener() {
                                public void onBack(int status, final Bundle bundle) {
                                    // Same order as in payWithRate: the timer stops before the
                                    // result is handed to the GL thread.
                                    timer.cancel();
                                    ((Cocos2dxActivity) (Cocos2dxActivity.getContext())).runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(onTimeHandle);
                                            JSONObject jsonObject = new JSONObject();
                                            for (String key : bundle.keySet()) {
                                                try {
                                                    jsonObject.put(key, bundle.get(key));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(onBackHandle, jsonObject.toString());
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(onBackHandle);
                                        }
                                    });
                                }
                            }
                    );
                } catch (Exception e) {
                    // As in payWithRate, the time handle stops, and Lua gets no onBack result on
                    // this path.
                    timer.cancel();
                    Log.e("Mol Exception", e.toString());
                }
            }
        });
    }

    public static String makeReferenceId() {
        // Keeping the low 32 bits gives a number from 0 to 4294967295 that wraps about every 49.7
        // days. For example, 4294967297 ms keeps 1 and yields RID1. Two calls within the same
        // millisecond return the same id.
        long time = System.currentTimeMillis() & 0xFFFFFFFFL;
        return "RID" + time;
    }
}
