package com.ixtanix.together.ui;

/**
 * City picker for the city-scoped lists (request 10005): the same list as EditUserCityActivity,
 * which returns the chosen city under "user_city" with RESULT_OK.
 */
public class EditFindCityActivity extends EditUserCityActivity {
}
