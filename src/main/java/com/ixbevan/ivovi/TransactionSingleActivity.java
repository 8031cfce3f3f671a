/*
 * An activity with no members of its own; all its behaviour comes from BaseActivity.
 */
package com.ixbevan.ivovi;

public class TransactionSingleActivity extends BaseActivity {

}
