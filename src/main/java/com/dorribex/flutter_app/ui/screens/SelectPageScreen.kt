/*
 * Shows a screen for picking one page from a searchable list. SelectPageScreen collects the view
 * model's UI state and passes its search text and searching flag down to SearchTextField, whose
 * edits and clear taps go straight back to the view model. The pages in that state are drawn as
 * PageListItem rows, and a tap hands the page to the view model's onSelectedPage. The check mark
 * on a row comes only from comparing its id with the pageId argument, not from the tap. Each
 * composable reads the theme colors itself from the view model in LocalColorViewModel, so that
 * local must be provided above this screen.
 */
package com.dorribex.flutter_app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dorribex.flutter_app.R
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.flutter_app.ui.viewmodels.SelectPageViewModel
import com.dorribex.models.IconStyle
import com.dorribex.models.WSPage
import org.koin.androidx.compose.koinViewModel

/**
 * 选择特定页面
 */
@Composable
fun SelectPageScreen(
    pageId: String?,
    onNavigateBack: () -> Unit,
    model: SelectPageViewModel = koinViewModel()
) {
    // Search text, the searching flag and the page list all come from this one state, and
    // collection pauses while the lifecycle is below started.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // The theme is read through a composition local rather than injected, and it is collected with
    // plain collectAsState for as long as this is composed.
    val colorVM = LocalColorViewModel.current
    val currentTheme by colorVM.currentThemeColor.collectAsState()

    // The top bar and the body share commonBgZ1Color, so the bar blends into the screen.
    // innerPadding is applied to the column below so the search field starts under the bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = "选择页面",
                        color = currentTheme.commonLevel1BaseColor,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // The auto-mirrored arrow flips direction in right-to-left layouts.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回",
                            tint = currentTheme.commonLevel1BaseColor,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = currentTheme.commonBgZ1Color)
            )
        },
        containerColor = currentTheme.commonBgZ1Color
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // 搜索框
            SearchTextField(
                searchText = uiState.searchText,
                isSearching = uiState.isSearching,
                onSearchTextChange = model::onSearchTextChanged,
                onClearClick = model::clearSearchText,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )

            // 列表
            val pages = uiState.pages
            // Inside the Column this fills only the height left after the search field has been
            // measured.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Page ids are used as item keys, so they must be unique within the list, since
                // Compose rejects duplicate keys. A null pageId matches no row, and then no check
                // mark is shown.
                items(pages, key = { it.pageId }) { page ->
                    PageListItem(
                        page = page,
                        selected = page.pageId == pageId,
                        onClick = { model.onSelectedPage(page) }
                    )
                }
            }
        }
    }
}

/** 搜索框 */
@Composable
private fun SearchTextField(
    searchText: String,
    isSearching: Boolean,
    onSearchTextChange: (String) -> Unit,
    onClearClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each composable looks the theme up on its own, so these colors follow the same theme flow as
    // the screen.
    val colorVM = LocalColorViewModel.current
    val currentTheme by colorVM.currentThemeColor.collectAsState()
    val shape = RoundedCornerShape(10.dp)

    // The indicator colors are transparent to hide the underline in every state. The container
    // uses the same gray whether focused or not, so focusing does not change the field's
    // background.
    val textFieldColors = TextFieldDefaults.colors(
        focusedContainerColor = currentTheme.commonGray5Color,
        unfocusedContainerColor = currentTheme.commonGray5Color,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent,
    )

    // The field is fully controlled: it shows only the searchText it is given, so typing appears
    // only after the view model's state changes and comes back down.
    TextField(
        value = searchText,
        onValueChange = onSearchTextChange,
        modifier = modifier,
        readOnly = false,
        textStyle = TextStyle(
            color = currentTheme.commonLevel1BaseColor
        ),
        label = null,
        placeholder = {
            Text(
                text = "搜索",
                color = Color.Gray,
                fontSize = 16.sp,
            )
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = "搜索",
                tint = currentTheme.commonLevel1BaseColor,
            )
        },
        trailingIcon = {
            if (isSearching) {
                // While a search is running, the spinner replaces the clear button even when text
                // is present. With empty text and no search, the trailing slot stays empty.
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = currentTheme.dorribexRed,
                    strokeWidth = 2.dp
                )
            } else if (searchText.isNotEmpty()) {
                // 清除按钮
                IconButton(onClick = onClearClick) {
                    // No tint is set here, so the icon takes the content color the text field
                    // supplies to its trailing icon.
                    Icon(
                        imageVector = Icons.Default.Clear,
                        contentDescription = "清除",
                    )
                }
            }
        },
        singleLine = true,
        shape = shape,
        colors = textFieldColors
    )
}

/** 列表项 */
@Composable
private fun PageListItem(
    page: WSPage,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The theme is read per row, so every list item observes the theme flow separately.
    val colorVM = LocalColorViewModel.current
    val currentTheme by colorVM.currentThemeColor.collectAsState()

    // clickable comes before padding, so the padded area is part of the tap target and the whole
    // row width responds.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
            // 左侧图标
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(
                        RoundedCornerShape(6.dp)
                    )
                    .background(currentTheme.commonGray6Color),
                contentAlignment = Alignment.Center,
            ) {
            // 根据 IconStyle 显示 emoji 或 block_page 图标
            if (page.iconStyle == IconStyle.EMOJI) {
                    // For emoji pages, iconName is drawn as text, so it is expected to hold the
                    // emoji itself.
                    Text(
                        text = page.iconName,
                        fontSize = 16.sp,
                    )
                } else {
                    // Any style other than EMOJI ignores iconName and shows the same drawable.
                    Icon(
                        painter = painterResource(id = R.drawable.block_page),
                        contentDescription = "页面图标",
                        modifier = Modifier.size(16.dp),
                        tint = currentTheme.commonLevel2BaseColor,
                    )
                }
            }

            // 标题
            Text(
                text = page.pageTitle,
                modifier = Modifier.weight(1f),
                color = currentTheme.commonLevel1BaseColor,
                fontSize = 16.sp,
            )

            // 选中标记
            if (selected) {
                // The title's weight(1f) takes all spare width, which keeps this mark at the row's
                // end.
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "已选中",
                    tint = currentTheme.commonLevel2BaseColor,
                )
            }
        }
    }
